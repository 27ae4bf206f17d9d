package entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Puts an annotation into a folder, row of table annotation_folder_relation.
 */
@Entity(
    tableName = "annotation_folder_relation",
    primaryKeys = ["idAnnotation", "idFolder"],
)
data class AnnotationFolderRelation(
    @ColumnInfo(name = "idAnnotation") val annotationUuid: String,
    @ColumnInfo(name = "idFolder") val folderUuid: String,
)
