package de.peltetro.lookup.ui.main.account.login.weka

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import result.Result

/** Whether the external login has logged the reader in. */
enum class AccountState {
    LoggedOut,
    LoggedIn,
}

/**
 * Logs the reader in with what the external login page sent back.
 */
@HiltViewModel
class WekaWebViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
) : ViewModel() {

    private val accountState = mutableStateOf(AccountState.LoggedOut)

    fun accountState(): State<AccountState> = accountState

    /**
     * [user] logs in with the page's [token] as the credential; the reader login has no field for
     * [ifv], so it is not sent.
     */
    fun login(user: String, ifv: String, token: String) {
        viewModelScope.launch {
            if (accountRepository.login(user, null, token, null) is Result.Success) {
                accountState.value = AccountState.LoggedIn
            }
        }
    }
}
