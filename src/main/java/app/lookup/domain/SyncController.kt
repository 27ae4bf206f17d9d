package app.lookup.domain

import kotlinx.coroutines.flow.Flow

interface SyncController {
    fun observeSyncing(): Flow<Boolean>
    suspend fun performDataMigration()
    /**
     * Non-suspending read, usable outside a coroutine, unlike performDataMigration().
     */
    fun isSyncing(): Boolean
}
