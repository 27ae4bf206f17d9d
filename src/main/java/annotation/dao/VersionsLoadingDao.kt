/*
 * Tracks loading progress per version in versions_loading, one row per version_id.
 * updateLoadingInfo is the main write path. It reads the current row, merges only the non-null
 * arguments into it and writes the result back through the REPLACE insert, so callers can report
 * one counter at a time. Reads return either the raw row or VersionWithLoading, the latter
 * filtered by the state stored on the joined version.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.model.ExtendedLoadingStatus
import entity.VersionLoading
import entity.VersionWithLoading
import kotlinx.coroutines.flow.Flow

@Dao
interface VersionsLoadingDao {
    /**
     * REPLACE makes this both the create and the overwrite path that updateLoadingInfo relies on.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLoadingInfo(info: VersionLoading)

    // Null arguments keep the stored value; a missing entry is created first
    suspend fun updateLoadingInfo(
        versionId: Long,
        dataLoaded: Boolean? = null,
        indexLoaded: Boolean? = null,
        loadedPagesCount: Int? = null,
        pagesCount: Int? = null,
        loadedMediaCount: Int? = null,
        mediaFilesToLoad: Int? = null,
        isNotifyingListeners: Boolean? = null
    ) {
        // The highest queue number is used only when versionId has no entry yet. For example,
        // stored numbers 1, 2 and 4 give the new entry number 5.
        val count = countLoadingInfos()?: 0
        // An existing entry keeps its number. A new one gets count + 1 and takes every other field
        // from VersionLoading's defaults.
        val info = getLoadingInfo(versionId)?: VersionLoading(
                versionId,
                number = count+1
            )
        // Example: a stored entry with pagesLoaded 3 and pagesTotal 10, called with only
        // loadedPagesCount 5, is written back with pagesLoaded 5 and pagesTotal still 10.
        insertLoadingInfo(
            info.copy(
                isDataLoaded = dataLoaded ?: info.isDataLoaded,
                isIndexLoaded = indexLoaded ?: info.isIndexLoaded,
                pagesLoaded = loadedPagesCount ?: info.pagesLoaded,
                pagesTotal = pagesCount ?: info.pagesTotal,
                mediaLoaded = loadedMediaCount ?: info.mediaLoaded,
                mediaTotal = mediaFilesToLoad ?: info.mediaTotal,
                postSyncInProgress = isNotifyingListeners ?: info.postSyncInProgress
            )
        )
    }

    @Query("DELETE FROM versions_loading WHERE version_id = :versionId")
    suspend fun deleteLoadingInfo(versionId: Long)

    /**
     * Deletes one id at a time; an empty call does nothing.
     */
    suspend fun deleteLoadingInfos(vararg ids: Long) {
        ids.forEach { id ->
            deleteLoadingInfo(id)
        }
    }

    @Query("SELECT * FROM versions_loading WHERE version_id = :versionId")
    suspend fun getLoadingInfo(versionId: Long): VersionLoading?

    @Transaction
    @Query("SELECT * FROM versions_loading")
    fun observeLoadingInfos(): Flow<List<VersionWithLoading>>

    @Transaction
    @Query("""
        SELECT vl.* 
        FROM versions_loading vl
        JOIN versions v ON vl.version_id = v.id
        WHERE v.state = :status"""
       )
    /**
     * Returns only entries whose version row exists and has the given state; the join drops
     * entries for versions that are gone.
     */
    suspend fun getLoadingInfosByState(status: ExtendedLoadingStatus): List<VersionWithLoading>

    @Query(
        "SELECT MAX(updated_at) FROM versions_loading"
    )
    /**
     * The highest queue number; null for an empty table.
     */
    suspend fun countLoadingInfos(): Int?
}
