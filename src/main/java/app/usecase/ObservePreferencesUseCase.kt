/*
 * Returns the DataSyncService's observeStatus flow of GaState unchanged.
 */
package app.usecase

import app.lookup.domain.DataSyncService
import app.settings.GaState
import kotlinx.coroutines.flow.Flow

class ObservePreferencesUseCase(
    private val userPreferencesRepository: DataSyncService,
) {
    fun observe(): Flow<GaState> =
        userPreferencesRepository.observeStatus()
}
