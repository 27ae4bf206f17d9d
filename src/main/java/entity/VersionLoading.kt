package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.DownloadProgress

/**
 * Download progress of one queued or loading version, row of table versions_loading: whether its
 * data and index files are stored, how many of its pages and media are loaded, whether the
 * listeners are being told about the finished load, and its place in the queue (number).
 */
@Entity(tableName = "versions_loading")
data class VersionLoading(
    @PrimaryKey @ColumnInfo(name = "version_id") val versionId: Long,
    val isDataLoaded: Boolean = false,
    val isIndexLoaded: Boolean = false,
    val pagesLoaded: Int = 0,
    val pagesTotal: Int = 0,
    val mediaLoaded: Int = 0,
    val mediaTotal: Int = 0,
    val postSyncInProgress: Boolean = false,
    @ColumnInfo(name = "updated_at") val number: Int = 0,
) {
    /**
     * The entry's place in the queue and the share of its pages and media loaded so far (0 when
     * their number is not known yet).
     */
    fun toDownloadProgress(): DownloadProgress {
        val total = pagesTotal + mediaTotal
        return DownloadProgress(
            rank = number,
            progress = if (total == 0) 0f else (pagesLoaded + mediaLoaded).toFloat() / total,
        )
    }
}
