package app.usecase

import app.lookup.domain.DataSyncService
import app.model.SocialNetworksRepository

class UpdatePreferencesUseCase(
    private val userPreferencesRepository: DataSyncService,
) {

    suspend fun updatePreferences(icaiData: SocialNetworksRepository) {
        // Any exception thrown by the upload reaches the caller unchanged.
        userPreferencesRepository.uploadChanges(icaiData)
    }
}
