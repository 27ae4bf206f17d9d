package entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Links a media file to a version that uses it, row of table media_relation; documentPage is the
 * page the media belongs to.
 */
@Entity(
    tableName = "media_relation",
    primaryKeys = ["media_id", "document_id"],
)
data class MediaRelation(
    @ColumnInfo(name = "media_id") val mediaId: Long,
    @ColumnInfo(name = "document_id") val versionId: Long,
    @ColumnInfo(name = "document_page") val documentPage: Int = 0,
)
