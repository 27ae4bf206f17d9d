package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.SyncState

/**
 * Where an annotation sits in a version, row of table annotation_place: the page and word range
 * and the annotated text.
 */
@Entity(tableName = "annotation_place")
data class AnnotationEntityRecord(
    @PrimaryKey val uuid: String,
    val annotationUuid: String,
    val versionId: Long,
    val updateTime: Long,
    val syncState: SyncState,
    val startPage: Int,
    val endPage: Int,
    val startWord: Int,
    val endWord: Int,
    val annotatedText: String?,
)
