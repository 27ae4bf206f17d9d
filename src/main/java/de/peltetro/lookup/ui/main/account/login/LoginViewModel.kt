/*
 * Drives the login screen: email and password login, social sign-in, registration, password reset
 * and removing installations once an account has reached its installation limit. Each action runs
 * in viewModelScope and reports back by replacing one Compose state holder with a copied
 * LoginState. Progress flags are set before the repository calls and cleared after them, and the
 * outcome is placed in the state as a single event. The UI reads getState, reacts to the event and
 * calls resetState to clear it. When a login fails on the installation limit, the account's
 * installations are loaded into the state so that deleteInstallation can be called with the same
 * credentials.
 */
package de.peltetro.lookup.ui.main.account.login

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.AuthManager
import app.auth2.AuthManager.AuthResult
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.main.account.login.LoginEvent.AccountExists
import de.peltetro.lookup.ui.main.account.login.LoginEvent.Error
import de.peltetro.lookup.ui.main.account.login.LoginEvent.LoggedIn
import de.peltetro.lookup.ui.main.account.login.LoginEvent.MaxInstallationLimit
import de.peltetro.lookup.ui.main.account.login.LoginEvent.PasswordResetSent
import de.peltetro.lookup.ui.main.account.login.LoginEvent.ReaderLoginFailed
import de.peltetro.lookup.ui.util.UserPreferences
import de.peltetro.lookup.ui.util.isLengthFrom3To50
import de.peltetro.lookup.ui.util.isValidEmail
import de.peltetro.lookup.ui.util.sortByLoginProvider
import api.ApiError
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.model.Installation
import app.model.SocialNetwork
import app.lookup.domain.AccountRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.ProfileRepository
import result.Result.Failure
import result.Result.Success
import app.ui.login.LoginState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.util.Locale

/**
 * The InstallationRepository is held as activationCodesRepository, and only its archived flow is
 * read, in login.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val activationCodesRepository: InstallationRepository,
    private val socialNetworksRepository: ProfileRepository,
) : ViewModel() {

    /**
     * Profiles are sorted by sortByLoginProvider and shared from construction on (Eagerly), so
     * getAccounts returns a StateFlow that holds an empty list until the first emission.
     */
    private val accounts = socialNetworksRepository
        .observeProfiles()
        .map { sortByLoginProvider(it) }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            listOf()
        )

    /**
     * A mutableStateOf, so Compose recomposes on every assignment in setState. Every update copies
     * the current value, so fields not named in the copy are kept.
     */
    private val state = mutableStateOf(LoginState())

    /**
     * Turns a failed login or registration into an event. The credentials are carried into
     * MaxInstallationLimit so that later deleteInstallation calls can authenticate with them.
     */
    private fun handleLoginError(
        apiError: ApiError,
        login: String,
        password: String?,
        socialNetworkId: Long?,
    ) {
        // the account has no free installation slot left: offer the existing installations for removal
        if (apiError is ApiError.ErrorCode && apiError.code == "reader.max.installation.limit") {
            // loadInstallations launches its own coroutine and returns at once, so the event below
            // is set before the list arrives. While it is pending, isInstallationsLoading is true.
            loadInstallations(login, password, socialNetworkId)
            setState(state.value.copy(event = MaxInstallationLimit(login, password, socialNetworkId)))
        } else {
            setState(state.value.copy(event = Error(apiError)))
        }
    }

    private fun setState(new: LoginState) {
        state.value = new
    }

    private fun loadInstallations(email: String, password: String?, socialNetworkId: Long?) {
        viewModelScope.launch {
            // Clears the list first, so installations from an earlier attempt are not shown while
            // loading.
            setState(state.value.copy(installations = listOf(), isInstallationsLoading = true))
            val result = accountRepository.loadInstallations(email, password, socialNetworkId)
            when (result) {
                is Success ->
                    setState(state.value.copy(installations = result.value))

                is Failure ->
                    setState(state.value.copy(event = Error(result.error)))
            }
            // Cleared on both outcomes. A failed load leaves installations empty and raises an
            // Error event.
            setState(state.value.copy(isInstallationsLoading = false))
        }
    }

    fun getAccounts() = accounts

    fun getState() = state.value

    /**
     * Signs in through AuthManager, then logs in with the resulting account. A Login result gives
     * the login directly. A Tokens result first creates a profile from the access and identity
     * tokens and takes the login and display name from it. A sign-in cancelled with
     * ApiError.Cancelled raises no event and leaves the state unchanged.
     */
    private suspend fun loginWithSocialAccount(
        socialNetwork: SocialNetwork,
        activityContext: Context,
        authManager: AuthManager,
        googleSignInLauncher: ActivityResultLauncher<Intent>,
    ) {
        // These are filled as soon as sign-in yields them, so the error branches below can report
        // what was known. If sign-in itself fails, they keep these initial values.
        var email = ""
        var password: String? = null
        // resolves to the login of the signed-in account or to the first error on the way
        val result = when (val signInResult = authManager.signIn(
            socialNetwork,
            activityContext,
            googleSignInLauncher
        )) {
            is Failure -> Failure(signInResult.error)
            is Success -> when (val authResult = signInResult.value) {
                is AuthResult.Login -> {
                    email = authResult.login
                    password = authResult.displayName
                    when (val loginResult =
                        accountRepository.login(email, authResult.displayName, null, socialNetwork.id)) {
                        is Success -> Success(email)
                        is Failure -> Failure(loginResult.error)
                    }
                }

                is AuthResult.Tokens -> {
                    // A fixed string is passed as the first argument. A missing identity token is
                    // replaced by an empty string.
                    when (val profileResult = socialNetworksRepository.createProfile(
                        "5JNDZ9xnJKJKJ2ywN9bDqjkvXCV",
                        authResult.accessToken,
                        authResult.identityToken ?: ""
                    )) {
                        is Failure -> Failure(profileResult.error)
                        is Success -> {
                            // A profile without a login still goes on to accountRepository.login,
                            // with an empty login.
                            email = profileResult.value.login ?: ""
                            password = profileResult.value.displayName
                            when (val loginResult =
                                accountRepository.login(email, password, null, socialNetwork.id)) {
                                is Success -> Success(email)
                                is Failure -> Failure(loginResult.error)
                            }
                        }
                    }
                }
            }
        }

        when (result) {
            is Success -> setState(state.value.copy(event = LoggedIn))
            is Failure -> {
                val e = result.error
                if (e != ApiError.Cancelled) {
                    // This code raises ReaderLoginFailed, which carries the network, login and
                    // display name that registerAndLogin takes. Every other error goes through
                    // handleLoginError with a null password.
                    if (e is ApiError.ErrorCode && e.code == "reader.login.failed") {
                        setState(state.value.copy(event = ReaderLoginFailed(socialNetwork, email, password)))
                    } else {
                        handleLoginError(e, email, null, socialNetwork.id)
                    }
                }
            }
        }
    }

    /**
     * Only the email is trimmed; the password is sent unchanged. It goes in the third argument
     * with a null network id, whereas social logins pass the display name as the second argument.
     */
    private suspend fun loginWithEmail() {
        val login = state.value.email.trim()
        val password = state.value.password
        when (val result = accountRepository.login(login, null, password, null)) {
            is Success -> setState(state.value.copy(event = LoggedIn))
            is Failure -> handleLoginError(result.error, login, password, null)
        }
    }

    /**
     * Gates email login in login(). Social logins skip this check.
     */
    fun isInputValid() =
        state.value.email.isValidEmail()
                && state.value.password.isLengthFrom3To50()

    /**
     * Registers the login under the network id and country code, then logs in with the same login.
     * A failure in either step goes through handleLoginError, so an installation limit error still
     * leads to installation removal.
     */
    fun registerAndLogin(
        network: SocialNetwork, login: String,
        password: String?,
    ) {
        viewModelScope.launch {
            setState(state.value.copy(isLoginInProgress = true))
            // Upper-cased with Locale.ROOT so the result does not depend on the device locale; for
            // example, "de" becomes "DE".
            val countryCode =
                UserPreferences.get(LookUpApplication.instance()).countryCode.uppercase(Locale.ROOT)
            val registerResult = accountRepository.register(
                login,
                null,
                network.id,
                countryCode
            )

                if (registerResult is Failure) {
                    handleLoginError(registerResult.error, login, null, network.id)
                } else {
                when (val result = accountRepository.login(login, password, null, network.id)) {
                    is Success -> setState(state.value.copy(event = LoggedIn))
                    is Failure -> handleLoginError(result.error, login, null, network.id)
                }
            }

            // Runs after either branch, so the flag is cleared on success and on failure.
            setState(state.value.copy(isLoginInProgress = false))
        }
    }

    /**
     * Sends the upper-cased country code as the locale. The progress flag is cleared in the same
     * copy that sets the event, so the UI never sees one without the other.
     */
    fun resetPassword(email: String) {
        viewModelScope.launch {
            val locale = UserPreferences.get(LookUpApplication.instance()).countryCode.uppercase(Locale.ROOT)
            setState(state.value.copy(isForgotPasswordInProgress = true))
            when (val result = accountRepository.resetPassword(email, locale)) {
                is Success -> setState(state.value.copy(event = PasswordResetSent, isForgotPasswordInProgress = false))
                is Failure -> setState(state.value.copy(event = Error(result.error), isForgotPasswordInProgress = false))
            }
        }
    }

    /**
     * Entry point for both kinds of login. An email login with invalid input does nothing at all.
     * With checkForActiveAccount, a non-empty first value of the archived flow raises
     * AccountExists instead of logging in; calling again with false skips this check. A social
     * login needs activityContext, authManager and googleSignInLauncher to be non-null, or the !!
     * below throws.
     */
    fun login(
        checkForActiveAccount: Boolean = true,
        socialNetwork: SocialNetwork? = null,
        activityContext: Context? = null,
        authManager: AuthManager? = null,
        googleSignInLauncher: ActivityResultLauncher<Intent>? = null,
    ) {
        if (socialNetwork != null || isInputValid()) {
            viewModelScope.launch {
                if (checkForActiveAccount &&
                    activationCodesRepository.observeArchived().first().isNotEmpty()
                ) {
                    setState(state.value.copy(event = AccountExists(socialNetwork)))
                } else {
                    setState(state.value.copy(isLoginInProgress = true))
                    if (socialNetwork == null) {
                        loginWithEmail()
                    } else {
                        loginWithSocialAccount(
                            socialNetwork,
                            activityContext!!,
                            authManager!!,
                            googleSignInLauncher!!
                        )
                    }
                    // Both login paths suspend until their outcome event is set, so this clears
                    // the flag only after the result is known.
                    setState(state.value.copy(isLoginInProgress = false))
                }
            }
        }
    }

    /**
     * Deletes one installation using the credentials from MaxInstallationLimit, then reloads the
     * list so the UI shows what remains. A failed delete skips the reload and leaves the old list
     * in place.
     */
    fun deleteInstallation(
        installation: Installation,
        login: String,
        password: String?,
        socialNetworkId: Long?,
    ) {
        viewModelScope.launch {
            setState(state.value.copy(isDeleteInProgress = true))

            when (val deleteInstallationAHandle = accountRepository.deleteInstallation(
                installation.id,
                login,
                password,
                socialNetworkId
            )) {
                is Failure -> setState(
                    state.value.copy(
                        event = Error(
                            deleteInstallationAHandle.error
                        )
                    )
                )

                is Success -> when (val loadInstallations = accountRepository.loadInstallations(
                    login,
                    password,
                    socialNetworkId
                )) {
                    is Success -> setState(state.value.copy(installations = loadInstallations.value))
                    is Failure -> setState(
                        state.value.copy(event = Error(loadInstallations.error))
                    )
                }
            }

            // Cleared on every outcome, including a failed reload.
            setState(state.value.copy(isDeleteInProgress = false))
        }
    }

    /**
     * Clears only the event after the UI has handled it. Flags, inputs and installations stay as
     * they are.
     */
    fun resetState() {
        setState(state.value.copy(event = null))
    }

    /**
     * Stores the input as typed. Trimming happens in loginWithEmail, and validation in
     * isInputValid.
     */
    fun setEmail(email: String) {
        setState(state.value.copy(email = email))
    }

    fun setPassword(password: String) {
        setState(state.value.copy(password = password))
    }
}
