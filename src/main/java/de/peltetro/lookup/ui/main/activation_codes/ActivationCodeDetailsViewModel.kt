/*
 * Holds the details screen state for the single activation code read from the saved-state key
 * "code". The code's repository entry is exposed as an eagerly shared StateFlow, while screen data
 * lives in a Compose-backed ActivationCodeDetailsState that every action replaces through copy. On
 * creation the installation list is fetched. Activate, remove and delete actions run in
 * viewModelScope, set a progress flag, call the repository, reload the list on success and post a
 * one-shot event that stays until consumeEvent clears it. Status text and the reactivate and
 * delete permissions come only from the error code and the reader and available flags.
 */
package de.peltetro.lookup.ui.main.activation_codes

import activation.processActivationError
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.peltetro.physician.R
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.model.Installation
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.model.PakState
import app.lookup.domain.InstallationRepository
import app.lookup.domain.SettingsRepository
import ui.activation.ActivationCodeDetailsState
import result.Result

@HiltViewModel
class ActivationCodeDetailsViewModel @Inject constructor(
    private val activationCodesRepository: InstallationRepository,
    private val appStateRepository: SettingsRepository,
    state: SavedStateHandle
) : ViewModel() {
    /**
     * Throws a NullPointerException when the arguments carry no "code". The value is fixed for the
     * whole life of this view model.
     */
    private val pakCode = state.get<String>("code")!!

    /**
     * Eagerly starts collecting at construction, so a value is held even before any UI subscribes.
     * It is null until the first emission and whenever the repository emits null.
     */
    val pakFlow: StateFlow<PakState?> = activationCodesRepository.observeInstallation(pakCode)
        .distinctUntilChanged()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null
        )

    /**
     * Every update swaps in a whole new state object built with copy, and Compose readers of
     * uiState recompose on each swap.
     */
    private val _uiState =
        mutableStateOf(
            ActivationCodeDetailsState()
        )

    /**
     * Updates read this value, copy it and write it back. Two coroutines that suspend between
     * reading and writing can overwrite each other's fields.
     */
    val uiState: ActivationCodeDetailsState
        get() = _uiState.value

    private fun setUiState(uiState: ActivationCodeDetailsState) {
        _uiState.value = uiState
    }

    init {
        // refresh is true here, so the first fetch shows the loading flag.
        viewModelScope.launch { loadInstallations(refresh = true) }
    }

    /**
     * Reads one current value from the repository instead of pakFlow, so it works before pakFlow
     * has emitted. It returns without touching state when there is no entry. Callers pass refresh
     * false when they manage their own progress flag.
     */
    private suspend fun loadInstallations(refresh: Boolean = false) {
        val pak = activationCodesRepository.observeInstallation(pakCode).first()
            ?: return

        // Installations cannot be listed for these states
        if (pak.error?.code == "pak.not.found" || pak.error?.code == "pak.is.bound.to.another.reader") return

        if (refresh) {
            setUiState(uiState.copy(isInstallationsLoading = true))
        }

        // A null password is sent as an empty string. Success replaces the list and Failure posts
        // ErrorEvent. Any other Result leaves state as it is, including a loading flag set above.
        when (val result = activationCodesRepository.fetchRecords(pak.code, pak.password.orEmpty())) {
            is Result.Success -> {
                setUiState(
                    uiState.copy(
                        isInstallationsLoading = false,
                        installations = result.value
                    )
                )
            }
            is Result.Failure -> {
                setUiState(
                    uiState.copy(
                        isInstallationsLoading = false,
                        event = ActivationCodesEvent.ErrorEvent(result.error)
                    )
                )
            }
            else -> {}
        }
    }

    /**
     * Non-reader codes go through checkInstallation and reader codes through deleteRecord.
     */
    fun activatePak(pak: PakState) {
        viewModelScope.launch {
            setUiState(uiState.copy(isActionInProgress = true))
            val result =
                if (!pak.isReader) activationCodesRepository.checkInstallation(
                    pak.code,
                    pak.password.orEmpty()
                )
                else activationCodesRepository.deleteRecord(pak)

            if (result is Result.Success) {
                // Notifications are enabled before the list is reloaded without the loading flag.
                appStateRepository.setNotificationsEnabled(true)
                loadInstallations()
                setUiState(uiState.copy(isActionInProgress = false))
            }

            if (result is Result.Failure) {
                // Gets the repository and the same credentials. Its callbacks work as follows:
                // installations replace the list and reset the event to ActivationCodesIdle,
                // readers become PakIsBoundToAnotherReader with this code, and errors become
                // ErrorEvent.
                processActivationError(
                    error = result.error,
                    activationCodesRepository = activationCodesRepository,
                    code = pak.code,
                    password = pak.password.orEmpty(),
                    onInstallationsLoaded = { installations ->
                        setUiState(
                            uiState.copy(
                                installations = installations,
                                event = ActivationCodesEvent.ActivationCodesIdle
                            )
                        )
                    },
                    onReadersLoaded = { readers ->
                        setUiState(
                            uiState.copy(
                                event = ActivationCodesEvent.PakIsBoundToAnotherReader(
                                    pak.code,
                                    readers
                                )
                            )
                        )
                    },
                    onError = { error ->
                        setUiState(
                            uiState.copy(
                                event = ActivationCodesEvent.ErrorEvent(
                                    error
                                )
                            )
                        )
                    }
                )
            }

            // Runs after both branches, so the flag is also cleared for a result that is neither
            // Success nor Failure.
            setUiState(uiState.copy(isActionInProgress = false))
        }
    }

    /**
     * Until this runs, the same event stays in uiState and is seen again on every read.
     */
    fun consumeEvent() {
        setUiState(uiState.copy(event = null))
    }

    /**
     * Uses the current entry's code and password plus installation.id in a renameInstallation
     * call. It returns without any state change when the entry is absent.
     */
    fun deleteInstallation(installation: Installation) {
        viewModelScope.launch {
            val pak = activationCodesRepository.observeInstallation(pakCode).first()
                ?: return@launch
            // Cleared after the reload on success, or with the error on failure.
            setUiState(uiState.copy(isInstallationsLoading = true))
            val result = activationCodesRepository.renameInstallation(
                pak.code,
                pak.password.orEmpty(),
                installation.id
            )

            if (result is Result.Success) {
                // The reload passes refresh false, so the loading flag set above stays on until
                // the next line clears it.
                loadInstallations()
                setUiState(uiState.copy(isInstallationsLoading = false))
            }

            if (result is Result.Failure) {
                setUiState(
                    uiState.copy(
                        isInstallationsLoading = false,
                        event = ActivationCodesEvent.ErrorEvent(result.error)
                    )
                )
            }
        }
    }

    /**
     * The error codes listed below skip the remote call. Every other code, including null, goes
     * through archiveInstallation.
     */
    fun removePak(pak: PakState) {
        viewModelScope.launch {
            setUiState(uiState.copy(isActionInProgress = true))
            // Paks in these states are removed locally through removeInstallation instead of
            // archiveInstallation
            if (pak.error?.code in listOf(
                    "pak.not.found",
                    "pak.relogin",
                    "pak.reconnection.or.relogin"
                )
            ) {
                // The screen always gets ActivationSucceeded for these error codes.
                activationCodesRepository.removeInstallation(pak)
                // No Result is checked here. Whatever removeInstallation does, the screen gets
                // ActivationSucceeded.
                setUiState(
                    uiState.copy(
                        isActionInProgress = false,
                        event = ActivationCodesEvent.ActivationSucceeded
                    )
                )
                // Ends the coroutine so archiveInstallation is not also called for these codes.
                return@launch
            }

            // Only Success and Failure change state. Any other result leaves isActionInProgress
            // set to true.
            when (val result = activationCodesRepository.archiveInstallation(pak)) {
                is Result.Success -> {
                    appStateRepository.setNotificationsEnabled(true)
                    // The entry's presence after archiving decides the outcome. A null first value
                    // means gone, which posts ActivationSucceeded. Otherwise the list is reloaded
                    // and the screen stays open.
                    val exists = activationCodesRepository.observeInstallation(pakCode)
                        .first() != null
                    if (!exists) {
                        setUiState(
                            uiState.copy(
                                isActionInProgress = false,
                                event = ActivationCodesEvent.ActivationSucceeded
                            )
                        )
                    } else {
                        loadInstallations()
                        setUiState(uiState.copy(isActionInProgress = false))
                    }
                }

                is Result.Failure -> {
                    setUiState(
                        uiState.copy(
                            isActionInProgress = false,
                            event = ActivationCodesEvent.ErrorEvent(result.error)
                        )
                    )
                }

                else -> {}
            }
        }
    }

    fun getStatusMessage(context: Context, pak: PakState): String {
        // Availability takes priority over any error. For example, an available code whose error
        // is "pak.is.blocked" still shows the active text.
        if (pak.isAvailable) return context.getString(R.string.activation_details_active)

        // "pak.relogin", "pak.reconnection.or.relogin", unknown codes, and a null error on an
        // unavailable code all map to the deactivated text.
        return when (pak.error?.code) {
            "pak.relogin" -> context.getString(R.string.activation_details_deactivated)
            "pak.is.blocked" -> context.getString(R.string.activation_details_blocked)
            "pak.is.bound.to.another.reader" -> context.getString(R.string.activation_details_bound_to_other)
            "pak.max.installation.limit" -> context.getString(R.string.activation_details_limit_exceeded)
            "pak.reconnection.or.relogin" -> context.getString(R.string.activation_details_deactivated)
            "pak.not.found" -> context.getString(R.string.activation_details_not_found)
            else -> context.getString(R.string.activation_details_deactivated)
        }
    }

    /**
     * "pak.is.blocked" allows reactivation only for readers. A null error allows it only when the
     * code is unavailable. "pak.not.found", "pak.is.bound.to.another.reader" and unknown codes
     * return false.
     */
    fun canReactivate(pak: PakState): Boolean {
        return when (pak.error?.code) {
            "pak.is.blocked" -> pak.isReader
            "pak.relogin", "pak.reconnection.or.relogin" -> true
            "pak.max.installation.limit" -> true
            null -> !pak.isAvailable
            else -> false
        }
    }

    /**
     * "pak.not.found" and "pak.is.bound.to.another.reader" allow deletion for everyone. The other
     * listed codes and null allow it only for non-readers. For example, a reader with
     * "pak.relogin" can reactivate but not delete.
     */
    fun canDelete(pak: PakState): Boolean {
        return when (pak.error?.code) {
            "pak.not.found" -> true
            "pak.is.blocked" -> !pak.isReader
            "pak.relogin" -> !pak.isReader
            "pak.reconnection.or.relogin" -> !pak.isReader
            "pak.max.installation.limit" -> !pak.isReader
            "pak.is.bound.to.another.reader" -> true
            null -> !pak.isReader
            else -> false
        }
    }

}
