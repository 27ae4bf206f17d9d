/*
 * Passes a ThemeMode to DataSyncService.uploadChanges and suspends until that call returns.
 */
package app.usecase

import app.lookup.domain.DataSyncService
import app.settings.ThemeMode

class UpdatePreferencesUseCase(
    private val userPreferencesRepository: DataSyncService,
) {

    suspend fun updatePreferences(icaiData: ThemeMode) {
        userPreferencesRepository.uploadChanges(icaiData)
    }
}
