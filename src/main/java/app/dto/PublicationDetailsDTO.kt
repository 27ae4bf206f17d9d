package app.dto

import kotlinx.serialization.Serializable

/**
 * A publication (version) as returned by GET versions?ids=..., fetched for every publication whose
 * revision in the library structure is newer than the stored one. It carries the fields the app
 * keeps for a version; the owning library comes from the library structure.
 */
@Serializable
data class PublicationDetailsDTO(
    val id: Long,
    val revision: Int,
    val own: Boolean,
    val hasProduct: Boolean,
    val concurrentOnly: Boolean,
    val title: String,
    val titleShort: String,
    val subtitle: String? = null,
    val description: String? = null,
    val extension: String? = null,
    val edition: String? = null,
    val editionShort: String,
    val authors: String? = null,
    val isbn: String? = null,
    val shopUrl: String? = null,
    val trial: Boolean,
    val toSale: Boolean,
    val pod: Boolean,
    val numberOfPages: Long,
    val pdfSize: Long? = null,
    val trialPdfSize: Long? = null,
    val printShop: Boolean,
    val publisherName: String,
    val language: String,
    val series: String? = null,
    val type: MaterialType,
)
