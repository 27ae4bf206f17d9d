/*
 * Serializable description of one user provider, with a nullable hint.
 */
package app.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserProviderResponseDTO(val id: Long, val type: String, val name: String, val hint: String?)
