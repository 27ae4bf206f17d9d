package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.CoverLoadingStatus

/**
 * One media file of a document, row of table media. id is the server's media id; externalId holds
 * the same id, and the single-media queries look the row up by it.
 */
@Entity(tableName = "media")
data class Media(
    @PrimaryKey @ColumnInfo(name = "media_id") val id: Long,
    @ColumnInfo(name = "document_id") val documentId: Long,
    @ColumnInfo(name = "state") val status: CoverLoadingStatus,
    @ColumnInfo(name = "external_id") val externalId: Long = id,
)
