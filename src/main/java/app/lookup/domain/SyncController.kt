package app.lookup.domain

import kotlinx.coroutines.flow.Flow

interface SyncController {
    fun observeSyncing(): Flow<Boolean>
    suspend fun sync()
    /**
     * Non-suspending read, usable outside a coroutine, unlike sync().
     */
    val isSyncing: Boolean
}
