package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * Links a document to a category, row of table document_categories.
 */
@Entity(
    tableName = "document_categories",
    primaryKeys = ["category_id", "document_id"],
    indices = [Index("document_id")],
)
data class DocumentCategory(
    @ColumnInfo(name = "category_id") val categoryId: Long,
    @ColumnInfo(name = "document_id") val documentId: Long,
)
