/*
 * Backs a profile repository with a local table of social network providers and a settings store.
 * Observing profiles maps the stored entities to model objects. Refreshing fetches the providers
 * from the remote API with the injected key and replaces the stored rows. Creating a profile asks
 * the API for user information for one provider's credentials. The profile count stream is taken
 * from the settings' user id, not from the stored rows.
 */
package app.annotations

import androidx.datastore.core.DataStore
import api.UserProvidersApi
import annotation.dao.SocialNetworksDao
import app.lookup.domain.ProfileRepository
import app.lookup.domain.SettingsRepository
import app.dto.UserInformationRequest
import entity.SocialNetworkEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import app.model.SocialNetwork
import app.model.SocialNetworkProfile
import result.Result
import result.toUnit as toUnitResult
import app.settings.ReaderAccountState

internal class SocialNetworksRepositoryImpl(
    private val oauthKey: String,
    private val socialNetworksDao: SocialNetworksDao,
    private val userProvidersApi: UserProvidersApi,
    private val appStateRepository: SettingsRepository,
    private val readerAccountStateStore: DataStore<ReaderAccountState>,
) : ProfileRepository {

    /**
     * Re-maps the whole entity list to model objects on each emission from the DAO.
     */
    private val socialNetworks: Flow<List<SocialNetwork>> =
        socialNetworksDao.getSocialNetworks().map { entities ->
            entities.map(SocialNetworkEntity::toSocialNetwork)
        }

    private val userId: Flow<Long> =
        appStateRepository.observeSettings()
            .map { appState ->
                appState.userId
            }

    override fun observeProfiles(): Flow<List<SocialNetwork>> =
        socialNetworks

    override suspend fun refreshProfile(): Result<Unit> {
        // Only the current account state is read. Its provider id, which is null when there is no
        // account, is passed to replace alongside the new rows.
        val readerAccountState = readerAccountStateStore.data.first()
        val result = userProvidersApi.getUserProviders(oauthKey)
        if (result is Result.Success) {
            socialNetworksDao.replace(
                result.value
                    .userProviders
                    .map { SocialNetworkEntity.fromDto(it) },
                readerAccountState.account?.providerId,
            )
            // Settings data is cleared only after a successful fetch and replace. On failure, both
            // the stored rows and the settings are left untouched.
            appStateRepository.clearData()
        }
        // The success payload is dropped, and a failure passes through with its error.
        return result.toUnitResult()
    }

    override suspend fun createProfile(
        provider: String,
        providerId: String,
        providerAccessToken: String,
    ): Result<SocialNetworkProfile> =
        when (
            val result = userProvidersApi.getUserInformation(
                userInformationRequestDTO = UserInformationRequest(
                    provider = provider,
                    providerId = providerId,
                    accessToken = providerAccessToken,
                ),
            )
        ) {
            is Result.Success -> Result.Success(
                SocialNetworkProfile(
                    login = result.value.login,
                    displayName = result.value.name,
                ),
            )
            is Result.Failure -> Result.Failure(result.error)
        }

    /**
     * Emits the settings' user id as the count.
     */
    override fun observeProfileCount(): Flow<Long> =
        userId
}
