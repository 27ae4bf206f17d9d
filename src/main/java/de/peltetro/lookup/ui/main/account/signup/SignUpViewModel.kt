/*
 * Drives the sign-up screen. It holds one Compose-observed SignUpState and replaces it with a copy
 * for each form edit, email registration, social sign-up and installation cleanup. Each action
 * launches in viewModelScope and sets a progress flag. It then calls AccountRepository, plus
 * AuthManager and ProfileRepository for social sign-up, and reports the outcome in the state's
 * event field. That event stays there until the UI calls clearError. Every update copies the
 * latest value from getState, so fields written by earlier steps are kept.
 */
package de.peltetro.lookup.ui.main.account.signup

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.AuthManager
import app.lookup.domain.AccountRepository
import app.lookup.domain.LegalRepository
import app.lookup.domain.ProfileRepository
import api.ApiError
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.model.Installation
import result.Result
import app.model.SocialNetwork
import app.ui.signup.SignUpState
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.UserPreferences
import de.peltetro.lookup.ui.util.isLengthFrom5To50
import de.peltetro.lookup.ui.util.isValidEmail
import de.peltetro.lookup.ui.util.sortByLoginProvider
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Locale

@HiltViewModel
class SignUpViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val legalDocumentsRepository: LegalRepository,
    private val socialNetworksRepository: ProfileRepository,
) : ViewModel() {

    /**
     * This is the backing Compose state; every write stores a whole new copy, so observers
     * recompose on each change.
     */
    private val state = mutableStateOf(SignUpState())
    /**
     * The flow is collected eagerly from construction, so the list is filled and sorted by login
     * provider before the UI subscribes; until the first emission it is an empty list.
     */
    private val socialNetworks = socialNetworksRepository.observeProfiles()
        .map { sortByLoginProvider(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = emptyList())


    init {
        // The terms check runs in a coroutine; until the repository answers, hasTerms keeps
        // SignUpState's default, and copying the current state keeps anything the user typed in
        // the meantime.
        viewModelScope.launch {
            state.value = getState().copy(
                hasTerms = legalDocumentsRepository.hasAccepted(LegalRepository.LegalDocument.TermsOfUse)
            )
        }
    }

    /**
     * Used after the installation-limit event from login: it removes one installation, then
     * reloads the list so the UI shows what remains.
     */
    fun deleteInstallation(installation: Installation, login: String, socialNetworkId: Long) {
        viewModelScope.launch {
            state.value = getState().copy(isDeleteInProgress = true)

            // A failed delete skips the reload and becomes a Failure with the same error, so both
            // delete and reload errors end in one SignUpError event.
            val result = when (val deleteResult = accountRepository.deleteInstallation(installation.id, login, socialNetworkId = socialNetworkId)) {
                is Result.Success -> accountRepository.loadInstallations(login, socialNetworkId = socialNetworkId)
                is Result.Failure -> Result.Failure(deleteResult.error)
            }

            if (result is Result.Success) {
                state.value = getState().copy(installations = result.value)
            }

            if (result is Result.Failure) {
                state.value =
                    getState().copy(event = SignUpEvent.SignUpError(result.error))
            }

            // The flag is cleared after either outcome, so the progress indicator does not stay
            // on.
            state.value = getState().copy(isDeleteInProgress = false)
        }
    }

    /**
     * The UI calls this after it has handled an event; otherwise the same event stays in state and
     * is seen again on the next recomposition.
     */
    fun clearError() {
        state.value = getState().copy(event = null)
    }

    fun getSocialNetworks(): StateFlow<List<SocialNetwork>> {
        return socialNetworks
    }

    fun getState(): SignUpState {
        return state.value
    }

    /**
     * This checks format and length only; signUp checks separately that password and confirmation
     * are equal.
     */
    fun isFormValid(): Boolean {
        return getState().email.isValidEmail()
                && getState().password.isLengthFrom5To50()
                && getState().passwordConfirmation.isLengthFrom5To50()
    }

    fun login(socnet: SocialNetwork, login: String, password: String?) {
        viewModelScope.launch {
            state.value = getState().copy(signUpInProgress = true)

            // The password may be null, and the social flow below calls this path through its own
            // login step.
            when (val loginResult = accountRepository.login(login, password, socialNetworkId = socnet.id)) {
                is Result.Success -> {
                    state.value = getState().copy(event = SignUpEvent.SignUpSucceeded)
                }

                is Result.Failure -> {
                    // The installation-limit error code is handled apart from other errors:
                    // instead of a plain error, the installation list is loaded so the user can
                    // free a slot.
                    if (loginResult.error is ApiError.ErrorCode && loginResult.error.code == "reader.max.installation.limit") {
                        // The list is emptied before loading, so a failed load leaves no stale
                        // entries; the event is raised either way, and the loading flag is cleared
                        // in the same update.
                        state.value = getState().copy(installations = emptyList(), isInstallationsLoading = true)

                        val installationsResult = accountRepository.loadInstallations(login, socialNetworkId = socnet.id)
                        if (installationsResult is Result.Success) {
                            state.value = getState().copy(installations = installationsResult.value)
                        }

                        // The event carries the login and network id, which a following
                        // deleteInstallation call needs to target the same account.
                        state.value = getState().copy(
                            event = SignUpEvent.MaxInstallationsReached(login, socnet.id),
                            isInstallationsLoading = false
                        )
                    } else {
                        state.value = getState().copy(event = SignUpEvent.SignUpError(loginResult.error))
                    }

                }
            }

            state.value = getState().copy(signUpInProgress = false)
        }
    }

    fun setEmail(email: String) {
        state.value = getState().copy(email = email)
    }

    fun setPassword(password: String) {
        state.value = getState().copy(password = password)
    }

    fun setConfirmPassword(password: String) {
        state.value = getState().copy(passwordConfirmation = password)
    }

    fun signUp() {
        // An invalid form returns with no event and no request, so the UI must show field errors
        // or disable the action itself.
        if (!isFormValid()) return

        if (getState().password != getState().passwordConfirmation) {
            // The mismatch event is set at once, before any coroutine starts.
            state.value = getState().copy(event = SignUpEvent.PasswordsDontMatch)
            return
        }

        viewModelScope.launch {
            // The country code comes from the saved user locale and is uppercased with the root
            // locale, so the result is the same on every device.
            val countryCode =
                UserPreferences.get(LookUpApplication.instance()).countryCode.uppercase(Locale.ROOT)
            state.value = getState().copy(signUpInProgress = true)

            // The email is trimmed here, while isFormValid checked the untrimmed value.
            val result = accountRepository.register(
                getState().email.trim(),
                getState().password,
                countryCode = countryCode
            )
            when (result) {
                is Result.Success -> {
                    // Success only means the activation mail was sent; the user is not logged in.
                    state.value = getState().copy(event = SignUpEvent.ActivationMailSent)
                }

                is Result.Failure -> {
                    // An account that already exists raises ReaderAlreadyExists, not an error.
                    if (result.error is ApiError.ErrorCode && result.error.code == "reader.already.exists") {
                        state.value = getState().copy(event = SignUpEvent.ReaderAlreadyExists)
                    } else {
                        state.value =
                            getState().copy(event = SignUpEvent.SignUpError(result.error))
                    }
                }
            }

            state.value = getState().copy(signUpInProgress = false)
        }
    }

    /**
     * Chains three steps, each running only if the step before succeeded: provider sign-in,
     * registration under the network id, then login.
     */
    fun signUpWithSocialNetwork(
        network: SocialNetwork,
        readerAuthManager: AuthManager,
        context: Context,
        googleLauncher: ActivityResultLauncher<Intent>
    ) {
        viewModelScope.launch {
            val countryCode =
                UserPreferences.get(LookUpApplication.instance()).countryCode.uppercase(Locale.ROOT)
            state.value = getState().copy(signUpInProgress = true)

            // These are filled by whichever sign-in branch succeeds, then reused for the login
            // call and for the already-exists event.
            var login = ""
            var displayName: String? = null
            val registerResult = when (val authResult = readerAuthManager.signIn(network, context, googleLauncher)) {
                is Result.Success -> when (val auth = authResult.value) {
                    is AuthManager.AuthResult.Login -> {
                        login = auth.login
                        displayName = auth.displayName
                        accountRepository.register(auth.login, socialNetworkId = network.id, countryCode = countryCode)
                    }

                    is AuthManager.AuthResult.Tokens -> {
                        // Tokens are exchanged for a profile first; its login is then registered
                        when (val profileResult = socialNetworksRepository.createProfile("5JPMV2giZWUPK8tmW9oWmbvpQVO", auth.accessToken, auth.identityToken.orEmpty())) {
                            is Result.Success -> {
                                // A profile without a login gives an empty string, and that string
                                // is still sent to register.
                                login = profileResult.value.login.orEmpty()
                                displayName = profileResult.value.displayName
                                accountRepository.register(login, socialNetworkId = network.id, countryCode = countryCode)
                            }

                            is Result.Failure -> Result.Failure(profileResult.error)
                        }
                    }
                }

                is Result.Failure -> Result.Failure(authResult.error)
            }

            // Failures from any earlier step pass through unchanged, so the checks below see the
            // first error. For example, a cancelled provider dialog returns ApiError.Cancelled
            // from signIn, and that error skips both register and login.
            val signUpResult = when (registerResult) {
                is Result.Success -> accountRepository.login(login, displayName, socialNetworkId = network.id)
                is Result.Failure -> Result.Failure(registerResult.error)
            }

            when (signUpResult) {
                is Result.Success -> {
                    state.value = getState().copy(event = SignUpEvent.SignUpSucceeded)
                }

                is Result.Failure -> {
                    // A cancelled social sign-in shows no event
                    if (signUpResult.error != ApiError.Cancelled) {
                        // Unlike email sign-up, this event carries the network, login and display
                        // name taken from the successful sign-in step.
                        val event = if (signUpResult.error is ApiError.ErrorCode &&
                            signUpResult.error.code == "reader.already.exists") {
                            SignUpEvent.SocialReaderAlreadyExists(network, login, displayName)
                        } else {
                            SignUpEvent.SignUpError(signUpResult.error)
                        }
                        state.value = getState().copy(event = event)
                    }
                }
            }

            // The flag is cleared on every path, including a cancelled sign-in that shows no
            // event.
            state.value = getState().copy(signUpInProgress = false)
        }
    }

    private fun setState(state: SignUpState) {
        this.state.value = state
    }
}
