package de.peltetro.lookup.ui.main.account.login.weka

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiError
import app.lookup.domain.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import result.Result

/**
 * The outcome of asking for the external login page: its address, or the error.
 */
sealed class LoginScreenModel {
    data class Error(val message: ApiError) : LoginScreenModel()
    data class Success(val data: String) : LoginScreenModel()
}

/**
 * The external (WEKA) login screen's state: the outcome to act on and whether the request runs.
 */
data class WekaLoginState(
    val loginState: LoginScreenModel? = null,
    val isLoading: Boolean = false,
)

/**
 * Asks the server for the external login page, which the web login screen then shows.
 */
@HiltViewModel
class WekaLoginViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
) : ViewModel() {

    var uiState by mutableStateOf(WekaLoginState())
        private set

    fun login() {
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true)
            val loginState = when (val result = accountRepository.requestExternalLogin(CLIENT_URL)) {
                is Result.Success -> LoginScreenModel.Success(result.value)
                is Result.Failure -> LoginScreenModel.Error(result.error)
            }
            uiState = uiState.copy(loginState = loginState, isLoading = false)
        }
    }

    /** Clears the outcome once the screen has acted on it. */
    fun resetState() {
        uiState = uiState.copy(loginState = null)
    }

    private companion object {
        /** Where the external login page sends the reader back to: the app's own scheme. */
        const val CLIENT_URL = "lookup://login"
    }
}
