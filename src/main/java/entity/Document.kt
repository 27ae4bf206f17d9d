package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.CoverLoadingStatus
import app.model.VersionType

/**
 * One stored document (library) of the library structure, row of table documents. revision tells
 * whether its details must be fetched again; coverLoadingStatus is the state of its cover file.
 */
@Entity(tableName = "documents")
data class Document(
    @PrimaryKey @ColumnInfo(name = "document_id") val id: Long,
    val revision: Int,
    val title: String,
    val orderliness: Int,
    val shareId: Long,
    val isRead: Boolean,
    val readRightEndDate: Long?,
    val titleShort: String?,
    val keywords: String?,
    val description: String?,
    val authors: String?,
    val isbn: String?,
    val type: VersionType,
    val language: String?,
    val series: String?,
    val publisher: String?,
    val extension: String?,
    val archive: Boolean,
    val archiveName: String?,
    val creationDate: Long?,
    val singleCover: Boolean,
    @ColumnInfo(name = "image_state") val coverLoadingStatus: CoverLoadingStatus,
)
