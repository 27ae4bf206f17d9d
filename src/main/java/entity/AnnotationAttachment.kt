package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.SyncState

/**
 * Content attached to an annotation (a note, picture, sound, link, PDF or drawing), row of table
 * annotation_attachment.
 */
@Entity(tableName = "annotation_attachment")
data class AnnotationAttachment(
    @PrimaryKey val uuid: String,
    val type: ContentType,
    val annotationUuid: String,
    val note: String?,
    val createdDate: Long,
    val updateTime: Long,
    val syncState: SyncState,
) {
    /**
     * Kind of attached content. Stored as its name.
     */
    enum class ContentType {
        Text,
        Image,
        Audio,
        Link,
        PDF,
        GaDrawing,
        GaText
    }
}
