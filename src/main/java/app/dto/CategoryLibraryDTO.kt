/*
 * A serializable record pairing a category library's id and name with its integer orderliness.
 */
package app.dto

import kotlinx.serialization.Serializable

@Serializable
data class CategoryLibraryDTO(val id: Long, val name: String, val orderliness: Int)
