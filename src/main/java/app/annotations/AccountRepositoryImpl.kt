package app.annotations

import androidx.datastore.core.DataStore
import api.ApiError
import api.ReaderService
import api.WekaAuthApi
import app.dto.AccountPageRequest
import app.dto.ChangePasswordRequestDTO
import app.dto.ForgotPasswordRequestDTO
import app.dto.ReaderInstallationRequest
import app.dto.ReaderInstallations
import app.dto.ReaderRegistration
import app.lookup.domain.AccountRepository
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.TokenStore
import app.model.Installation
import app.settings.ReaderAccount
import app.settings.ReaderAccountState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import result.Result
import result.toUnit

/**
 * The reader account: logs the reader in and out through the reader endpoints, keeps the logged-in
 * account in the [ReaderAccountState] store and tells the registered [AccountCallbacks] about
 * logins, logouts, deleted accounts and a reader the server no longer links to this installation.
 */
class AccountRepositoryImpl(
    private val readerService: ReaderService,
    private val readerAccountStore: DataStore<ReaderAccountState>,
    private val tokenStore: TokenStore,
    documentsRepository: DocumentsRepository,
    private val wekaAuthApi: WekaAuthApi,
) : AccountRepository {

    private val callbacks = CopyOnWriteArrayList<AccountRepository.AccountCallbacks>()

    private val account: Flow<ReaderAccount?> = readerAccountStore.data.map { it.account }

    init {
        // A library the server sends filtered means the stored reader is no longer logged in on
        // this installation: the account keeps its login but gets the reader error. One sent
        // unfiltered takes that error back (a migrated reader, whom the server still links).
        documentsRepository.addFilter(object : DocumentsRepository.DocumentsFilterCallback {
            override suspend fun onFilterChanged(showNotes: Boolean): Boolean {
                val current = account.first()
                if (showNotes && current != null && current.isLoggedIn() && !current.isAnonymous) {
                    readerAccountStore.updateData { it.copy(account = current.copy(readerError = READER_MISSING)) }
                    callbacks.forEach { it.onConnectionChanged(false) }
                } else if (!showNotes && current?.readerError == READER_MISSING) {
                    readerAccountStore.updateData { it.copy(account = current.copy(readerError = null)) }
                }
                return false
            }
        })
    }

    override fun observeAccount(): Flow<ReaderAccount?> = account

    override fun observeStatus(): Flow<ApiError.ErrorCode?> =
        account.map { it?.readerError?.let(ApiError::ErrorCode) }

    /**
     * The installation's access token from the token store.
     */
    override suspend fun fetchAccessToken(): Result<String> = Result.Success(tokenStore.getAccessToken())

    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> {
        val login = account.first()?.readerLogin ?: return Result.Failure(ApiError.Unknown)
        return readerService.changePassword(ChangePasswordRequestDTO(login, currentPassword, newPassword)).toUnit()
    }

    /**
     * Logs the reader out on the server; only then is the stored account removed and the
     * callbacks told.
     */
    override suspend fun refreshSession(): Result<Unit> {
        val result = readerService.logout()
        if (result is Result.Success) {
            readerAccountStore.updateData { it.copy(account = null) }
            callbacks.forEach { it.onLogout() }
        }
        return result.toUnit()
    }

    /**
     * The login of the logged-in reader, null while no reader is logged in.
     */
    override fun observeAccessToken(): Flow<String?> =
        account.map { current -> current?.takeIf { it.isLoggedIn() }?.readerLogin }

    /**
     * Removes one installation of the logged-in reader.
     */
    override suspend fun logoutAll(id: Long): Result<Unit> =
        readerService.deleteReaderInstallation(id).toUnit()

    /**
     * Removes one installation of a reader that is not logged in yet, identified by its
     * credentials.
     */
    override suspend fun deleteInstallation(
        installationId: Long,
        login: String,
        password: String?,
        socialNetworkId: Long?,
    ): Result<Unit> =
        readerService.deleteReaderInstallation(
            installationId,
            ReaderInstallationRequest(login = login, password = password, socialNetworkId = socialNetworkId),
        ).toUnit()

    /**
     * [password] is the name shown for a social login and [nonce] the password of an e-mail
     * login, as the login and sign-up screens pass them.
     */
    override suspend fun login(email: String, password: String?, nonce: String?, socialNetworkId: Long?): Result<Unit> {
        val result = readerService.login(
            ReaderInstallationRequest(login = email, password = nonce, name = password, socialNetworkId = socialNetworkId)
        )
        if (result is Result.Success) {
            readerAccountStore.updateData {
                it.copy(
                    account = ReaderAccount(
                        readerLogin = email,
                        login = password ?: email,
                        providerId = socialNetworkId,
                        isAnonymous = false,
                        readerError = null,
                    )
                )
            }
            callbacks.forEach { it.onLogin() }
        }
        return result.toUnit()
    }

    override suspend fun register(email: String, password: String?, socialNetworkId: Long?, countryCode: String): Result<Unit> =
        readerService.register(ReaderRegistration(email, password, socialNetworkId, countryCode)).toUnit()

    /**
     * Deletes the logged-in reader's account, confirmed by [token], the reader's password. The
     * stored account is removed only after the server deleted it.
     */
    override suspend fun verifyAccount(token: String): Result<Unit> {
        val current = account.first() ?: return Result.Failure(ApiError.Unknown)
        val result = readerService.deleteAccount(
            ReaderInstallationRequest(login = current.readerLogin, password = token, socialNetworkId = current.providerId)
        )
        if (result is Result.Success) {
            readerAccountStore.updateData { it.copy(account = null) }
            callbacks.forEach {
                it.onDeleteAccount()
                it.onLogout()
            }
        }
        return result.toUnit()
    }

    /**
     * True while a reader with a real (not anonymous) account is logged in.
     */
    override fun observeIsVerified(): Flow<Boolean> =
        account.map { it != null && it.isLoggedIn() && !it.isAnonymous }

    /**
     * Asks the server to send a new password; [password] carries the localization the mail is
     * written in.
     */
    override suspend fun resetPassword(email: String, password: String): Result<Unit> =
        readerService.forgotPassword(ForgotPasswordRequestDTO(email, password)).toUnit()

    /**
     * The address of the account-management page of the reader [email].
     */
    override suspend fun requestToken(email: String): Result<String> =
        when (val result = readerService.getAccountPageUrl(AccountPageRequest(email))) {
            is Result.Success -> Result.Success(result.value.url)
            is Result.Failure -> result
        }

    override suspend fun requestExternalLogin(clientUrl: String): Result<String> =
        when (val result = wekaAuthApi.login(clientUrl)) {
            is Result.Success -> Result.Success(result.value.url)
            is Result.Failure -> result
        }

    /**
     * The installations of the logged-in reader.
     */
    override suspend fun fetchProfiles(): Result<List<Installation>> =
        readerService.getReaderInstallations().toInstallations()

    override fun addCallbacks(callbacks: AccountRepository.AccountCallbacks) {
        this.callbacks.add(callbacks)
    }

    /**
     * The installations of a reader that is not logged in yet, identified by its credentials.
     */
    override suspend fun loadInstallations(email: String, password: String?, socialNetworkId: Long?): Result<List<Installation>> =
        readerService.getReaderInstallations(
            ReaderInstallationRequest(login = email, password = password, socialNetworkId = socialNetworkId)
        ).toInstallations()

    private fun Result<ReaderInstallations>.toInstallations(): Result<List<Installation>> =
        when (this) {
            is Result.Success -> Result.Success(
                value.installations.map {
                    Installation(
                        name = it.name,
                        id = it.code,
                        expiration = it.expiration.date,
                        isActivated = it.isActivated,
                        isReader = it.isReader,
                        isBlocked = it.isBlocked,
                        owner = it.owner,
                    )
                }
            )
            is Result.Failure -> this
        }

    private companion object {
        /** The reader error of a reader the server no longer links to this installation. */
        const val READER_MISSING = "reader.is.missing.in.installation"
    }
}
