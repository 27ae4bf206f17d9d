package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.model.ExtendedLoadingStatus
import entity.VersionLoading
import entity.VersionWithLoading
import kotlinx.coroutines.flow.Flow

@Dao
interface VersionsLoadingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLoadingInfo(info: VersionLoading)

    // Null arguments keep the stored value; a missing entry is created first
    suspend fun updateLoadingInfo(
        versionId: Long,
        isDownloading: Boolean? = null,
        isPaused: Boolean? = null,
        pagesLoaded: Int? = null,
        pagesTotal: Int? = null,
        pagesFailed: Int? = null,
        retryCount: Int? = null,
        isFinished: Boolean? = null
    ) {
        // The count is used only when versionId has no entry yet. For example, 3 stored rows give
        // the new entry updated_at = 4.
        val count = countLoadingInfos()?: 0
        val info = getLoadingInfo(versionId)?: VersionLoading(
                versionId,
                updated_at = count+1
            )
        // REPLACE overwrites the whole row, so the copy must carry every field that was not
        // passed.
        insertLoadingInfo(
            info.copy(
                isDownloading = isDownloading ?: info.isDownloading,
                isPaused = isPaused ?: info.isPaused,
                pagesLoaded = pagesLoaded ?: info.pagesLoaded,
                pagesTotal = pagesTotal ?: info.pagesTotal,
                pagesFailed = pagesFailed ?: info.pagesFailed,
                retryCount = retryCount ?: info.retryCount,
                isFinished = isFinished ?: info.isFinished
            )
        )
    }

    @Query("DELETE FROM versions_loading WHERE version_id = :versionId")
    suspend fun deleteLoadingInfo(versionId: Long)

    /**
     * Deletes one id at a time. An empty array does nothing.
     */
    suspend fun deleteLoadingInfos(ids: LongArray) {
        ids.forEach { id ->
            deleteLoadingInfo(id)
        }
    }

    @Query("SELECT * FROM versions_loading WHERE version_id = :versionId")
    suspend fun getLoadingInfo(versionId: Long): VersionLoading?

    @Query("SELECT * FROM versions_loading")
    fun observeLoadingInfos(): Flow<List<VersionWithLoading>>

    /**
     * The inner join drops entries whose version row is missing.
     */
    @Query("""
        SELECT vl.* 
        FROM versions_loading vl
        JOIN versions v ON vl.version_id = v.id
        WHERE v.state = :status"""
       )
    suspend fun getLoadingInfosByState(status: ExtendedLoadingStatus): List<VersionWithLoading>

    @Query(
        "SELECT COUNT(*) FROM versions_loading"
    )
    /**
     * COUNT(*) always returns one row, 0 for an empty table.
     */
    suspend fun countLoadingInfos(): Int?
}
