package app.dto

import kotlinx.serialization.Serializable

/**
 * A library (document) as returned by GET documents?ids=..., fetched for every library whose
 * revision in the library structure is newer than the stored one.
 */
@Serializable
data class LibraryDetailsDTO(
    val id: Long,
)
