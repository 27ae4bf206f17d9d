/*
 * Declares a single ClientState stream plus save and refresh calls that report their outcome
 * through Result.
 */
package app.lookup.domain

import app.model.ClientState
import result.Result
import kotlinx.coroutines.flow.Flow

interface ItemFetcher {
    fun observeItems(): Flow<ClientState>
    suspend fun saveItem(item: ClientState): Result<Unit>
    suspend fun refreshItems(): Result<Unit>
}
