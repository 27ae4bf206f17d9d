/*
 * Obtains tokens from two remote APIs and keeps them where callers can read them. fetchToken
 * builds a version request from the stored version row and the archived activation codes, then
 * caches each successful token in an in-memory map keyed by version id. getTokenFor reads that map
 * and clearToken empties it. saveToken uploads a device token under a mutex and records it in
 * settings, so the same token is not sent twice. getToken registers the installation and writes
 * the returned token into the DataStore.
 */
package app.annotations

import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import api.InstallationApi
import api.VersionService
import app.dto.PakInfo as CodePasswordDTO
import app.dto.DeviceTokenRequestDTO
import app.dto.DocumentFormat
import api.ApiError
import app.lookup.domain.InstallationRepository
import app.lookup.domain.SettingsRepository
import app.lookup.domain.TokenRepository
import app.lookup.domain.TokenStore
import app.model.ApiTokens
import app.request.InstallationRequest
import app.request.VersionRequest
import result.Result
import result.toFailure
import result.toUnit as toUnitResult
import de.peltetro.lookup.data.source.local.AppDatabase
import de.peltetro.physician.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class RegistrationRepositoryImpl(
    private val context: Context,
    private val installationApi: InstallationApi,
    private val permissionApi: VersionService,
    private val apiTokensStore: DataStore<ApiTokens>,
    private val appDatabase: AppDatabase,
    private val appStateRepository: SettingsRepository,
    private val activationCodesRepository: InstallationRepository,
    private val apiTokensRepository: TokenStore,
) : TokenRepository {

    /**
     * Filled only by successful fetchToken calls; entries last only as long as this instance.
     */
    private val versionTokens = mutableMapOf<Long, String>()

    // Serialises FCM token uploads.
    private val mutex = Mutex()
    override suspend fun fetchToken(versionId: Long): Result<String> {
        // A missing version row fails at once, before any network call, wrapped as
        // ApiError.GoogleFailure.
        val version = appDatabase.versionDao().observeVersion(versionId).first()
            ?: return Result.Failure(ApiError.GoogleFailure(cause = IllegalArgumentException("version $versionId is not found")))
        val gaid = activationCodesRepository.observeSyncing().first()
        // allowedByParams is true only for an owned version that is not a trial.
        val response = permissionApi.getVersionToken(
            VersionRequest(
                version = versionId,
                allowedByParams = version.own && !version.trial,
                pakList = activationCodesRepository.observeArchived().first().filter { it.isReader.not() }.map {
                    // Codes flagged isReader are filtered out before mapping, so only the others
                    // are sent.
                    CodePasswordDTO(
                        it.code,
                        it.password
                    )
                },
                availableFormats = listOf(DocumentFormat.PDF),
                gaid
            )
        )
        // Unwraps the response to its token string and passes the error of a failure through
        // unchanged.
        val result: Result<String> = when (response) {
            is Result.Success -> Result.Success(response.data.token)
            is Result.Failure -> Result.Failure(response.error)
        }
        // A failure leaves any token cached earlier for this version in place.
        if (result is Result.Success) {
            versionTokens[versionId] = result.data
        }
        return result
    }

    override suspend fun saveToken(token: String): Result<Unit> {
        // The lock covers the whole read, compare, upload and store sequence, so two concurrent
        // calls with a new token cannot both upload it.
        mutex.withLock {
            val theme = appStateRepository.observeSettings().first()
            // Skips the network when the token equals the one last sent.
            if (theme.sentFcmToken == token) return Result.Success(Unit)
            val result = installationApi.registerDeviceToken(DeviceTokenRequestDTO(token))
            if (result is Result.Success) {
                // The token is recorded only after a successful upload, so a failed upload is
                // attempted again on the next call with the same token.
                appStateRepository.setTheme(token)
            }
            return result.toUnitResult()
        }
    }

    override fun clearToken() {
        // Afterwards getTokenFor returns null for every version until fetchToken runs
        // again.
        versionTokens.clear()
    }


    override fun getTokenFor(versionId: Long): String? = versionTokens[versionId]

    override suspend fun getToken(): Result<String> {
        val packageName = context.packageName
        // Sends the lowercased package name, the current access token, the platform, the device
        // manufacturer and model, the gadgettype string, and the OS release with its SDK level.
        val response = installationApi.registerInstallation(
            InstallationRequest(
                packageName.lowercase(),
                apiTokensRepository.getAccessToken(),
                "ANDROID",
                "${Build.MANUFACTURER} ${Build.MODEL}",
                context.getString(R.string.gadgettype),
                "android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})",
            )
        )
        val result: Result<String> = when (response) {
            is Result.Success -> Result.Success(response.data.token)
            is Result.Failure -> Result.Failure(response.error)
        }
        if (result is Result.Success) {
            // The new token is merged into the stored ApiTokens through withToken.
            apiTokensStore.updateData { old -> old.withToken(result.data) }
        }
        // A failure is rebuilt from its error through toFailure instead of being returned as it
        // is.
        if (result is Result.Failure) {
            return result.error.toFailure()
        }
        return result
    }
}
