/*
 * Room access to the pages table and to installations_pages_relation, which places a page in an
 * installation at a page_number and holds its cover loading status. Pages and their placements are
 * written together in one transaction, pages first. Status is kept per placement, but updates and
 * deletes by page id reach every placement of that page. The insert methods ignore conflicts, so
 * rows already stored stay as they are.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.model.CoverLoadingStatus
import androidx.room.Delete
import entity.PageEntity
import entity.VersionPage
import kotlinx.coroutines.flow.Flow

@Dao
interface PagesDao {

    /**
     * Joins each placement to its pages row through page_id, so a placement with no matching page
     * is left out.
     */
    @Query("SELECT * FROM pages JOIN installations_pages_relation ON id = page_id WHERE installation_id = :id")
    suspend fun getPagesForInstallation(id: Long): List<VersionPage>

    @Query("SELECT * FROM installations_pages_relation WHERE installation_id = :id")
    suspend fun getVersionPages(id: Long): List<VersionPage>

    /**
     * Room returns the status of the first matching placement, or null when the page has no
     * placement.
     */
    @Query("SELECT cover_loading_status FROM installations_pages_relation WHERE page_id = :id")
    suspend fun getPage(id: Long): CoverLoadingStatus?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPages(relations: List<VersionPage>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRelations(pages: List<PageEntity>)

    @Query("SELECT COUNT(*) FROM installations_pages_relation WHERE installation_id = :id")
    fun countPagesForInstallation(id: Long): Flow<Int>

    /**
     * Changes the status in every installation that holds this page.
     */
    @Query("UPDATE installations_pages_relation SET cover_loading_status = :status WHERE page_id = :id")
    suspend fun updateState(id: Long, status: CoverLoadingStatus)

    @Query("DELETE FROM installations_pages_relation WHERE page_id = :id")
    suspend fun deletePage(id: Long)

    /**
     * Removes only placements; rows in pages stay.
     */
    @Query("DELETE FROM installations_pages_relation")
    suspend fun clearAll()

    @Query("SELECT page_id FROM installations_pages_relation WHERE installation_id = :installationId AND page_number = :pageNumber")
    suspend fun findPageId(installationId: Long, pageNumber: Int): Long?

    @Query("SELECT id FROM pages WHERE id >= :start AND id <= :end")
    fun getPageIdsInRange(start: Long, end: Long): Flow<List<Long>>

    /**
     * Both bounds are inclusive, so start 10 and end 12 counts ids 10, 11 and 12.
     */
    @Query("SELECT COUNT(*) FROM pages WHERE id >= :start AND id <= :end")
    fun countPagesInRange(start: Long, end: Long): Flow<Int>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPage(relations: VersionPage)

    @Transaction
    suspend fun upsertPagesAndRelations(pages: List<PageEntity>, relations: List<VersionPage>) {
        // Inserts the pages rows ahead of the placements that refer to them by page_id; with
        // IGNORE, pages already stored are kept unchanged.
        insertRelations(pages)
        insertPages(relations)

    }

    /**
     * Puts pages left in progress back to not loaded, so their downloads start again.
     */
    @Query("UPDATE installations_pages_relation SET cover_loading_status = :none WHERE cover_loading_status = :inProgress")
    suspend fun resetLoadingStates(
        none: CoverLoadingStatus = CoverLoadingStatus.NONE,
        inProgress: CoverLoadingStatus = CoverLoadingStatus.IN_PROGRESS,
    )

    /**
     * Counts the pages of the version whose file is loaded.
     */
    @Query("SELECT COUNT(*) FROM installations_pages_relation WHERE installation_id = :versionId AND cover_loading_status = :status")
    fun observeLoadedPagesCount(
        versionId: Long,
        status: CoverLoadingStatus = CoverLoadingStatus.LOADED,
    ): Flow<Int>

    @Delete
    suspend fun deleteVersionPage(page: VersionPage)

    /**
     * The version placements of this page, one per version and position.
     */
    @Query("SELECT * FROM installations_pages_relation WHERE page_id = :pageId")
    suspend fun getPageVersions(pageId: Long): List<VersionPage>
}
