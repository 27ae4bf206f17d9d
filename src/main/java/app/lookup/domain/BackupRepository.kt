package app.lookup.domain

import app.model.ExportItem
import java.io.File
import app.util.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface BackupRepository {
    suspend fun createExport(sync: Int): Result<Unit>
    /**
     * Not suspending and never null, but the returned file may still be absent.
     */
    fun getExportFile(documentId: Long): File
    suspend fun getPageExport(documentId: Long): ExportItem
    suspend fun updateSyncState(syncState: SyncState)
    suspend fun deleteExport(documentId: Long)
    fun observeExports(): Flow<List<ExportItem>>
    fun observeSyncState(): StateFlow<SyncState>
}
