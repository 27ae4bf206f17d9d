// Stand-in for the old client's SDK (com.softproduct.mylbw can't be had): its database. The real
// db.mv.db is an H2 database that can't be read without the SDK; this stand-in reads a plain JSON
// form of the old database from the same file instead (one object of model lists, see LegacyData).
package com.softproduct.mylbw.db

import com.softproduct.mylbw.model.Annotation
import com.softproduct.mylbw.model.AnnotationContent
import com.softproduct.mylbw.model.AnnotationPlace
import com.softproduct.mylbw.model.AnnotationToGroup
import com.softproduct.mylbw.model.Category
import com.softproduct.mylbw.model.CategoryToDocument
import com.softproduct.mylbw.model.Document
import com.softproduct.mylbw.model.EmbeddedMedia
import com.softproduct.mylbw.model.EmbeddedMediaToVersion
import com.softproduct.mylbw.model.Group
import com.softproduct.mylbw.model.News
import com.softproduct.mylbw.model.Page
import com.softproduct.mylbw.model.PagePosition
import com.softproduct.mylbw.model.Pak
import com.softproduct.mylbw.model.ReadRightNotification
import com.softproduct.mylbw.model.Version
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.File

/**
 * Everything the old database holds, as the JSON object in db.mv.db. formatVersion is the format
 * of the file; documents is null when the old client never stored a library.
 */
@Serializable
data class LegacyData(
    val formatVersion: Int = LegacyDatabase.FORMAT_VERSION,
    val documents: List<Document>? = null,
    val versions: List<Version> = emptyList(),
    val readRightNotifications: List<ReadRightNotification> = emptyList(),
    val pages: List<Page> = emptyList(),
    val pagePositions: List<PagePosition> = emptyList(),
    val embeddedMedia: List<EmbeddedMedia> = emptyList(),
    val mediaToVersions: List<EmbeddedMediaToVersion> = emptyList(),
    val categories: List<Category> = emptyList(),
    val categoryToDocuments: List<CategoryToDocument> = emptyList(),
    val news: List<News> = emptyList(),
    val paks: List<Pak> = emptyList(),
    val annotations: List<Annotation> = emptyList(),
    val annotationPlaces: List<AnnotationPlace> = emptyList(),
    val annotationContents: List<AnnotationContent> = emptyList(),
    val groups: List<Group> = emptyList(),
    val annotationToGroups: List<AnnotationToGroup> = emptyList(),
    val defaultGroupUuid: String? = null
)

/**
 * The old database file. A missing file (or no base directory) reads as an empty database.
 */
class LegacyDatabase(private val file: File?) {

    /**
     * Reads the whole file; a file that is not valid JSON of this form throws.
     */
    fun read(): LegacyData {
        if (file == null || !file.exists()) return LegacyData()
        return json.decodeFromString(LegacyData.serializer(), file.readText())
    }

    companion object {
        /** The newest format this stand-in reads. */
        const val FORMAT_VERSION = 1

        const val FILE_NAME = "db.mv.db"

        private val json = Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
        }
    }
}
