package app.dto

import kotlinx.serialization.Serializable

/**
 * A publication (version) as listed in a library of the library structure. A higher revision
 * than the stored one means its details have to be fetched again.
 */
@Serializable
data class PublicationDTO(
    val id: Long,
    val revision: Int,
    val version: Long,
    val title: String,
    val description: String? = null,
)
