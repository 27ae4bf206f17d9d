/*
 * Declares export storage: creating exports up to a limit, fetching or deleting one by document
 * id, and observing the export list and the current sync state.
 */
package app.lookup.domain

import app.model.News
import java.io.File
import result.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface BackupRepository {
    suspend fun createExport(limit: Int): Result<Unit>
    fun getExportFile(documentId: Long): File
    suspend fun getPageExport(documentId: Long): News
    suspend fun updateSyncState(syncState: SyncState)
    suspend fun deleteExport(documentId: Long)
    fun observeExports(): Flow<List<News>>
    fun observeSyncState(): StateFlow<SyncState>
}
