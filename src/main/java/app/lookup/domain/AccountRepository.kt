package app.lookup.domain

import api.ApiError
import app.model.Installation
import app.settings.ReaderAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import result.Result

/**
 * Repository for account operations.
 */
public interface AccountRepository {
    /**
     * Observes the logged-in account.
     */
    public fun observeAccount(): Flow<ReaderAccount?>

    /**
     * Emits `true` when an access token is available and `false` when it is not.
     */
    public fun observeLoggedIn(): Flow<Boolean> =
        observeAccessToken().map { it != null }

    /**
     * Checks the status of the account: the reader error stored for it, null while there is none.
     */
    public fun observeStatus(): Flow<ApiError.ErrorCode?>

    /**
     * Fetches the access token.
     */
    public suspend fun fetchAccessToken(): Result<String>

    /**
     * Changes the account password.
     */
    public suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>

    /**
     * Refreshes the session tokens.
     */
    public suspend fun refreshSession(): Result<Unit>

    /**
     * Observes the access token.
     */
    public fun observeAccessToken(): Flow<String?>

    /**
     * Logs out all sessions for a user.
     */
    public suspend fun logoutAll(id: Long): Result<Unit>

    /**
     * Deletes an installation.
     */
    public suspend fun deleteInstallation(installationId: Long, login: String, password: String? = null, socialNetworkId: Long? = null): Result<Unit>

    /**
     * Logs in with email and password.
     */
    public suspend fun login(email: String, password: String? = null, nonce: String? = null, socialNetworkId: Long? = null): Result<Unit>

    /**
     * Registers with email and password.
     */
    public suspend fun register(email: String, password: String? = null, socialNetworkId: Long? = null, countryCode: String): Result<Unit>

    /**
     * Verifies an account using the provided token.
     */
    public suspend fun verifyAccount(token: String): Result<Unit>

    /**
     * Observes whether the account is verified.
     */
    public fun observeIsVerified(): Flow<Boolean>

    /**
     * Resets the account password.
     */
    public suspend fun resetPassword(email: String, password: String): Result<Unit>

    /**
     * The address of the external (WEKA) login page, which sends the reader back to [clientUrl].
     */
    public suspend fun requestExternalLogin(clientUrl: String): Result<String>

    /**
     * Requests a token for the given email.
     */
    public suspend fun requestToken(email: String): Result<String>

    /**
     * Fetches the profiles.
     */
    public suspend fun fetchProfiles(): Result<List<Installation>>

    /**
     * Adds account callbacks.
     */
    public fun addCallbacks(callbacks: AccountCallbacks)

    /**
     * Loads the installations list.
     */
    public suspend fun loadInstallations(email: String, password: String? = null, socialNetworkId: Long? = null): Result<List<Installation>>

    /**
     * Register implementations through addCallbacks. Only onLogout has no default and must be
     * implemented. onSync, onRefresh, onLogin, onDeleteAccount and onConnectionChanged default to
     * doing nothing, so implementers override only the events they care about. Every method
     * suspends, so an implementation may do suspending work before returning.
     */
    public interface AccountCallbacks {
        /**
         * Called to sync the application state.
         */
        public suspend fun onSync(): Unit = Unit

        /**
         * Called to refresh the application state.
         */
        public suspend fun onRefresh(): Unit = Unit

        /**
         * Called when the user logs out.
         */
        public suspend fun onLogout()

        /**
         * Called when the user logs in.
         */
        public suspend fun onLogin(): Unit = Unit

        /**
         * Called when the account is deleted.
         */
        public suspend fun onDeleteAccount(): Unit = Unit

        /**
         * Called when the connection state changes.
         */
        public suspend fun onConnectionChanged(connected: Boolean): Unit = Unit
    }
}
