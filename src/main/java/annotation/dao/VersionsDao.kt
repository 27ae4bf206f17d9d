/*
 * Gives Room access to document versions. Each version carries several status columns that are
 * written separately: state (an ExtendedLoadingStatus), image_state for its cover, the downloaded
 * flag, and the loaded_images count. Flow queries re-emit as the versions table changes. This lets
 * callers follow one version's state, or find the nearest loaded version on either side of a given
 * one within the same document. Removal works by one id, by a list of ids in one transaction, or
 * by keeping only a given set.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.model.CoverLoadingStatus
import app.model.ExtendedLoadingStatus
import entity.Version
import entity.VersionWithPages
import kotlinx.coroutines.flow.Flow

@Dao
interface VersionsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVersions(vararg versions: Version)

    /**
     * Runs a REPLACE insert, so it also adds versions that have no stored row and overwrites
     * existing ones whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateVersions(vararg versions: Version)

    /**
     * Sets only the downloaded flag and leaves state as it is. An empty id list updates nothing.
     */
    @Query("UPDATE versions SET downloaded = :downloaded WHERE id in (:versionIds)")
    suspend fun updateVersionsDownloaded(downloaded: Boolean, vararg versionIds: Long)

    @Transaction
    @Query("SELECT * FROM versions WHERE id = :versionId")
    fun observeVersion(versionId: Long): Flow<Version?>

    /**
     * Emits null while the version has no row.
     */
    @Query("SELECT state FROM versions WHERE id = :versionId")
    fun observeVersionState(versionId: Long): Flow<ExtendedLoadingStatus?>

    @Transaction
    @Query("SELECT * FROM versions WHERE id = :versionId")
    suspend fun getVersionState(versionId: Long): VersionWithPages?

    @Transaction
    @Query("SELECT * FROM versions")
    fun getAllVersions(): Flow<List<Version>>

    /**
     * Picks the document's version with the latest date.
     */
    @Query("SELECT id FROM versions WHERE document_id = :documentId ORDER BY date DESC LIMIT 1")
    suspend fun getLatestVersionId(documentId: Long): Long

    /**
     * Newest first, by date.
     */
    @Query("SELECT * FROM versions WHERE document_id = :documentId ORDER BY date DESC")
    suspend fun getVersionsByDocument(documentId: Long): List<Version>

    /**
     * Ids of the other versions of the document, versionId left out.
     */
    @Query("SELECT id FROM versions WHERE document_id = :documentId AND id != :versionId ORDER BY id")
    fun observeDocumentIds(versionId: Long, documentId: Long): Flow<List<Long>>

    @Transaction
    @Query(
        "SELECT COUNT(id) FROM versions WHERE document_id = :documentId"
    )
    /**
     * Re-emits the count whenever the versions table changes; gives 0 for a document without
     * versions.
     */
    fun countVersions(documentId: Long): Flow<Int>

    /**
     * Writes progress into the loaded_images column.
     */
    @Transaction
    @Query("UPDATE versions SET loaded_images = :progress WHERE id = :versionId")
    suspend fun updateCurrentPage(versionId: Long, progress: Int)

    @Query(
        "UPDATE versions SET image_state = :state WHERE id = :version_id"
    )
    /**
     * Changes image_state, the cover status, and leaves the version's state column alone.
     */
    suspend fun updateCoverState(version_id: Long, state: CoverLoadingStatus)

    @Query("UPDATE versions SET state = :state WHERE id = :versionId")
     suspend fun updateVersionState(versionId: Long, state: ExtendedLoadingStatus)

    @Query("DELETE FROM versions WHERE id = :versionId")
    suspend fun deleteVersion(versionId: Long)

    /**
     * Deletes every version whose id is not among the given ones.
     */
    @Query("DELETE FROM versions WHERE id NOT IN (:ids)")
    suspend fun deleteVersionsExcept(vararg ids: Long)

    /**
     * Selects by the state column. observeDownloadedVersionIds reads the separate downloaded flag,
     * which updateVersionsDownloaded sets, so the two lists can differ.
     */
    @Query("SELECT id FROM versions WHERE state = :status")
    suspend fun getDownloadedVersionsIds(status: ExtendedLoadingStatus = ExtendedLoadingStatus.LoadedStatus): List<Long>

    /**
     * Issues one DELETE per id in a single transaction; an empty list does nothing.
     */
    @Transaction
    suspend fun deleteVersionWithIds(ids: List<Long>) {
        ids.forEach { id ->
            deleteVersion(id)
        }
    }

    @Query(
        "SELECT id FROM versions WHERE downloaded = 1"
    )
    fun observeDownloadedVersionIds(): Flow<List<Long>>

    @Transaction
    @Query(
        "SELECT * FROM versions WHERE document_id = :documentId AND id < :versionId AND state = :status ORDER BY date DESC LIMIT 1"
    )
    /**
     * Among the document's loaded versions with a smaller id, the one with the latest date wins.
     * Example: versionId 7 with loaded ids 3 and 5, where id 3 is dated later, gives version 3.
     */
    fun getOlderDownloadedVersion(
        documentId: Long,
        versionId: Long,
        status: ExtendedLoadingStatus = ExtendedLoadingStatus.LoadedStatus
    ): Flow<Version?>

    @Transaction
    @Query(
        "SELECT * FROM versions WHERE document_id = :documentId AND id > :versionId AND state = :status ORDER BY id ASC LIMIT 1"
    )
    /**
     * Among loaded versions with a larger id, the smallest id wins; ordering is by id, not date.
     * Example: versionId 5 with loaded ids 7 and 9 gives version 7. Emits null when no version
     * qualifies.
     */
    fun getNewerDownloadedVersion(
        documentId: Long,
        versionId: Long,
        status: ExtendedLoadingStatus = ExtendedLoadingStatus.LoadedStatus
    ): Flow<Version?>

}
