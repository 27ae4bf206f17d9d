package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.annotation.AnnotationStyle
import app.annotation.MarkColor
import app.model.SyncState

/**
 * One annotation on a page of a version, row of table annotation: its style (marking, underline,
 * strikethrough, bookmark or graphic), colour, display order, times and sync state.
 */
@Entity(tableName = "annotation")
data class Annotation2(
    @PrimaryKey val uuid: String,
    val versionId: Long,
    val page: Int,
    @ColumnInfo(name = "style") val annotationType: AnnotationStyle,
    val annotationColor: MarkColor?,
    val displayOrder: Int,
    val createdDate: Long,
    val updateTime: Long,
    val syncState: SyncState,
)
