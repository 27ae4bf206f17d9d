package app.dto

import kotlinx.serialization.Serializable

/**
 * A library (document) as returned by GET documents?ids=..., fetched for every library whose
 * revision in the library structure is newer than the stored one. It carries the fields the app
 * keeps for a document; its name, order and revision come from the library structure.
 */
@Serializable
data class LibraryDetailsDTO(
    val id: Long,
    val shareId: Long = 0,
    val isRead: Boolean = false,
    val readRightEndDate: Long? = null,
    val titleShort: String? = null,
    val keywords: String? = null,
    val description: String? = null,
    val authors: String? = null,
    val isbn: String? = null,
    val type: MaterialType = MaterialType.LBW,
    val language: String? = null,
    val series: String? = null,
    val publisher: String? = null,
    val extension: String? = null,
    val archive: Boolean = false,
    val archiveName: String? = null,
    val creationDate: Long? = null,
    val singleCover: Boolean = false,
)
