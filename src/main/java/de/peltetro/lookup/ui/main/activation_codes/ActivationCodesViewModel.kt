package de.peltetro.lookup.ui.main.activation_codes

import activation.processActivationError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiError
import de.peltetro.physician.R
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.model.Installation
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.model.PakState
import app.lookup.domain.AccountRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.SettingsRepository
import result.Result
import ui.activation.ActivationCodesState

/**
 * ViewModel responsible for managing activation code (PAK) operations such as:
 *
 * - activating codes
 * - deleting installations and reloading them
 * - tracking internal UI state (code input, password input, progress, events)
 *
 * It exposes an [ActivationCodesState] as Compose state and reports
 * events through [ActivationCodesState.event].
 *
 * All long-running operations (activation, deletion) run in [viewModelScope].
 */
@HiltViewModel
class ActivationCodesViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val activationCodesRepository: InstallationRepository,
    private val appStateRepository: SettingsRepository
) : ViewModel() {

    /**
     * The entire UI state of the Activation Codes screen, including:
     *
     * - [ActivationCodesState.code]
     * - [ActivationCodesState.password]
     * - [ActivationCodesState.isInProgress]
     * - [ActivationCodesState.event]
     *
     * Only the ViewModel can modify this state, but the UI can observe it.
     */
    var state by mutableStateOf(ActivationCodesState())
        /**
         * Only the ViewModel replaces the state. Every update builds a new copy rather than
         * changing fields, so Compose sees each change.
         */
        private set

    /**
     * Publicly observable stream of the activation codes.
     */
    val activationCodes: StateFlow<List<PakState>> = activationCodesRepository.observeArchived().stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        listOf()
    )

    /**
     * Starts the activation process for a PAK code.
     *
     * This function:
     *
     *  1. optionally checks the login first and stops with an event if it yields `true`
     *  2. sends the activation request
     *  3. handles success or errors
     *  4. updates the UI state accordingly
     */
    fun activateCode(waitForLogin: Boolean = true) {
        viewModelScope.launch {

            // Ladeindikator anzeigen
            state = state.copy(isInProgress = true)

            // When waitForLogin is true and the login flow's first value is true, no activation
            // request is sent. The Activated event is reported, progress is cleared, and the
            // coroutine returns.
            if (waitForLogin) {
                // first() reads only the next emitted value and stops collecting, so later login
                // changes are not observed here.
                val isLoggedIn = accountRepository.observeLoggedIn().first()

                if (isLoggedIn) {
                    state = state.copy(event = ActivationCodesUiEvent.Activated)
                    state = state.copy(isInProgress = false)
                    return@launch
                }
            }

            // Code and password are read from the state at this moment, so edits made while the
            // request is running are not sent.
            val activationResult = activationCodesRepository.checkInstallation(state.code, state.password)

            if (activationResult is Result.Success) {

                // The success value decides between message case 4 (true) and case 5 (false), but
                // only for a verified account.
                val isVerifiedInstallation = activationResult.value

                appStateRepository.setNotificationsEnabled(true)

                // Eingabefelder bereinigen
                state = state.copy(code = "", password = "")

                // An unverified account always gets message case 3, whatever the installation
                // result was.
                val isVerifiedAccount = accountRepository.observeIsVerified().first()

                if (!isVerifiedAccount) {
                    state = state.copy(event = ActivationCodesUiEvent.ActivationMessage(R.string.pak_activation_success_message_case_3))
                } else {
                    // The verification state is read again here
                    if (accountRepository.observeIsVerified().first()) {
                        val message = if (isVerifiedInstallation) {
                            R.string.pak_activation_success_message_case_4
                        } else {
                            R.string.pak_activation_success_message_case_5
                        }
                        state = state.copy(event = ActivationCodesUiEvent.ActivationSuccessMessage(message))
                    }
                }
            }

            if (activationResult is Result.Failure) {
                val onInstallationsLoaded: (List<Installation>) -> Unit = { list ->
                    state = state.copy(event = ActivationCodesUiEvent.Installations(list))
                }
                val onReaderStatesLoaded: (List<String>) -> Unit = { list ->
                    state = state.copy(event = ActivationCodesUiEvent.PakBoundToReader(state.code, list))
                }
                val onError: (ApiError) -> Unit = { error ->
                    state = state.copy(event = ActivationCodesUiEvent.Error(error))
                }

                // The inputs are cleared only on success, so state.code and state.password still
                // hold the entered values here. Each callback replaces the current event.
                processActivationError(activationResult.error, activationCodesRepository, state.code, state.password, onInstallationsLoaded, onReaderStatesLoaded, onError)
            }

            // Ladeindikator ausschalten
            state = state.copy(isInProgress = false)
        }
    }

    /**
     * Updates the password input.
     */
    fun onPasswordInputChanged(password: String) {
        state = state.copy(password = password)
    }

    /**
     * Updates the user-entered PAK code.
     */
    fun onCodeInputChanged(code: String) {
        state = state.copy(code = code)
    }

    /**
     * Deletes the given installation and, if successful, reloads the installations.
     *
     * @param installation The installation to delete.
     */
    fun deleteInstallation(installation: Installation) {
        viewModelScope.launch {
            // The event is snapshotted first. Only an Installations event that is already showing
            // is switched to its loading variant.
            val event = state.event
            if (event is ActivationCodesUiEvent.Installations) {
                state = state.copy(event = event.copy(isLoading = true))
            }

            val renameResult = activationCodesRepository.renameInstallation(state.code, state.password, installation.id)

            // Records are fetched only when the rename succeeded. The first failure becomes the
            // result.
            val fetchResult = when (renameResult) {
                is Result.Success -> when (val records = activationCodesRepository.fetchRecords(state.code, state.password)) {
                    is Result.Success -> Result.Success(records.value)
                    is Result.Failure -> Result.Failure(records.error)
                }
                is Result.Failure -> Result.Failure(renameResult.error)
            }

            if (fetchResult is Result.Success) {
                // If the Installations event was cleared or replaced while the request ran, the
                // reloaded list is dropped.
                if (state.event is ActivationCodesUiEvent.Installations) {
                    state = state.copy(event = ActivationCodesUiEvent.Installations(fetchResult.value))
                }
            }

            if (fetchResult is Result.Failure) {
                // A failure replaces any current event, including the installations list.
                state = state.copy(event = ActivationCodesUiEvent.Error(fetchResult.error))
            }
        }
    }

    /**
     * Clears the current event.
     */
    fun consumeEvent() {
        // A null event means nothing is pending.
        state = state.copy(event = null)
    }
}
