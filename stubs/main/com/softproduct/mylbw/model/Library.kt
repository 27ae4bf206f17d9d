// Stand-in for the old client's SDK (com.softproduct.mylbw can't be had): its library model (documents,
// versions, pages, media, categories), read from a plain JSON form of the old database.
@file:UseSerializers(DateAsMillisSerializer::class)

package com.softproduct.mylbw.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import java.util.Date

/**
 * A document (library) as the old client stored it. documentType is the numeric type code.
 */
@Serializable
data class Document(
    val documentId: Long,
    val sort: Int = 0,
    val title: String = "",
    val titleshort: String? = null,
    val description: String? = null,
    val authors: String? = null,
    val isbn: String? = null,
    val documentType: Int = 1,
    val language: String? = null,
    val series: String? = null,
    val extension: String? = null,
    val isArchive: Boolean = false,
    val archiveName: String? = null,
    val isSingleCover: Boolean = false,
    val isCoverDownloaded: Boolean = false
)

/**
 * A version (publication) of a document as the old client stored it, with its download state and
 * the last page the reader saw (counted from 1).
 */
@Serializable
data class Version(
    val versionId: Long,
    val documentId: Long,
    val isOwner: Boolean = false,
    val isConcurrentOnly: Boolean = false,
    val title: String = "",
    val titleshort: String = "",
    val subtitle: String? = null,
    val description: String? = null,
    val edition: String? = null,
    val editionShort: String = "",
    val authors: String? = null,
    val isbn: String? = null,
    val pageCount: Int = 0,
    val size: Long? = null,
    val trialSize: Long? = null,
    val isPrintShop: Boolean = false,
    val publisherName: String = "",
    val series: String? = null,
    val documentType: Int = 1,
    val isOnDesk: Boolean = false,
    val isCoverDownloaded: Boolean = false,
    /** Null for a state this stand-in doesn't know. */
    val state: VersionState? = null,
    val lastSeenPage: Int = 0
) {
    /**
     * Download state of a version; other states of the old client read as null.
     */
    enum class VersionState { DOWNLOADED }
}

/**
 * The end of a document's read right, as the old client was notified of it.
 */
@Serializable
data class ReadRightNotification(
    val documentId: Long,
    val readRightEndDate: Date? = null
)

/**
 * A page file of a document and whether it was downloaded.
 */
@Serializable
data class Page(
    val pageId: Long,
    val documentId: Long,
    val isDownloaded: Boolean = false
)

/**
 * Places a page in a version; info is the page's info as JSON text (id, uri, size).
 */
@Serializable
data class PagePosition(
    val pageId: Long,
    val versionId: Long,
    val position: Int,
    val info: String
)

/**
 * A media file embedded in a document and whether it was downloaded.
 */
@Serializable
data class EmbeddedMedia(
    val mediaId: Long,
    val documentId: Long,
    val isDownloaded: Boolean = false
)

/**
 * Links an embedded media file to a version that uses it.
 */
@Serializable
data class EmbeddedMediaToVersion(
    val mediaId: Long,
    val versionId: Long
)

/**
 * A category of documents; remoteId is -1 for a category the server doesn't know.
 */
@Serializable
data class Category(
    val id: Long,
    val remoteId: Long = -1,
    val order: Int = 0,
    val name: String = ""
)

/**
 * Links a document to a category.
 */
@Serializable
data class CategoryToDocument(
    val categoryId: Long,
    val documentId: Long
)
