package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.CoverLoadingStatus

/**
 * One page file of a document, row of table pages. The versions that show the page are linked
 * through VersionPage rows.
 */
@Entity(tableName = "pages")
data class PageEntity(
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "document_id") val documentId: Long,
    @ColumnInfo(name = "state") val status: CoverLoadingStatus,
)
