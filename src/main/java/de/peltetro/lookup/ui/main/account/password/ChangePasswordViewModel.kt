/*
 * Holds the change-password form in Compose state and runs the repository call for it. Every edit
 * replaces the whole ChangePasswordFormState through copy. changePassword checks loading, lengths
 * and matching before launching the request, then writes the outcome back as a ChangePasswordState
 * for the screen to show.
 */
package de.peltetro.lookup.ui.main.account.password

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.peltetro.lookup.ui.main.account.password.ChangePasswordState.ErrorState
import de.peltetro.lookup.ui.main.account.password.ChangePasswordState.MismatchState
import de.peltetro.lookup.ui.main.account.password.ChangePasswordState.SuccessState
import de.peltetro.lookup.ui.util.isLengthFrom3To50
import de.peltetro.lookup.ui.util.isLengthFrom5To50
import form.ChangePasswordFormState
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.lookup.domain.AccountRepository
import result.Result.Failure
import result.Result.Success

@HiltViewModel
class ChangePasswordViewModel @Inject constructor(private val accountRepository: AccountRepository) : ViewModel() {

    /**
     * Backed by mutableStateOf, so composables reading state recompose on each setState; only this
     * class writes it.
     */
    private var uiState by mutableStateOf(ChangePasswordFormState())
    val state get() = uiState

    private fun setState(state: ChangePasswordFormState) {
        uiState = state
    }

    fun changePassword() {
        // The guards run in order: a request in flight or a failed length check returns silently,
        // and a mismatch shows a dialog only once the lengths pass.
        if (state.isLoading) return
        if (!isInputValid()) return
        if (state.newPassword != state.confirmPassword) {
            setState(state.copy(state = MismatchState))
            return
        }

        viewModelScope.launch {
            // The passwords are read after isLoading is set. Each result copies whatever state is
            // current at that moment, so edits made during the request are kept.
            setState(state.copy(isLoading = true))
            when (val result = accountRepository.changePassword(state.oldPassword, state.newPassword)) {
                is Success -> {
                    setState(state.copy(state = SuccessState, isLoading = false))
                }

                is Failure -> {
                    setState(state.copy(state = ErrorState(result.error), isLoading = false))
                }
            }
        }
    }

    fun dismissDialog() {
        setState(state.copy(state = null))
    }

    /**
     * The current password is checked with a different length helper from the new password and its
     * confirmation, so its limits can differ.
     */
    fun isInputValid(): Boolean {
        return state.oldPassword.isLengthFrom3To50() && state.newPassword.isLengthFrom5To50() &&
            state.confirmPassword.isLengthFrom5To50()
    }

    fun onNewPasswordChanged(password: String) {
        setState(state.copy(newPassword = password))
    }

    fun onOldPasswordChanged(password: String) {
        setState(state.copy(oldPassword = password))
    }

    fun onPasswordConfirmationChanged(password: String) {
        setState(state.copy(confirmPassword = password))
    }
}
