package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import app.model.CoverLoadingStatus
import app.model.PageInfo

/**
 * Places a page in a version, row of table installations_pages_relation: the page's position in
 * the version, its info (stored as JSON) and the loading state of the page file. A page id may
 * stand at several positions of one version.
 */
@Entity(
    tableName = "installations_pages_relation",
    primaryKeys = ["page_id", "installation_id", "page_number"],
)
data class VersionPage(
    @ColumnInfo(name = "page_id") val pageId: Long,
    @ColumnInfo(name = "installation_id") val versionId: Long,
    @ColumnInfo(name = "page_number") val number: Int,
    val info: PageInfo,
    @ColumnInfo(name = "cover_loading_status")
    val coverLoadingStatus: CoverLoadingStatus = CoverLoadingStatus.NONE,
)
