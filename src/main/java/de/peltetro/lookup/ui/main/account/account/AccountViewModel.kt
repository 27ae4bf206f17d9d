/*
 * Keeps the account screen's state in a Compose mutable state and exposes two StateFlows derived
 * from the repository's account flow. Each action launches a coroutine on viewModelScope, sets a
 * busy flag where it has one, calls a repository and writes back a result message or
 * AccountMessage.Error. The message field is a single slot that each later message overwrites
 * until clearMessage resets it. Every update copies the current state, so it changes only the
 * fields it names.
 */
package de.peltetro.lookup.ui.main.account.account

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.NavigationMode
import app.lookup.domain.AccountRepository
import app.lookup.domain.EntryRepository
import app.lookup.domain.ProfileRepository
import app.model.Installation
import de.peltetro.lookup.AppConfig
import uistate.AccountData
import uistate.AccountState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result.Result
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import result.toUnit
import java.util.Locale

@HiltViewModel
class AccountViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val categoriesRepository: EntryRepository,
    socialNetworksRepository: ProfileRepository,
) : ViewModel() {

    /**
     * Compose state, so composables reading getState() recompose whenever setState replaces the
     * value.
     */
    private val state = mutableStateOf(AccountState())
    private fun setState(value: AccountState) {
        state.value = value
    }
    fun getState() = state.value

    /**
     * The profile is the first one whose id equals the account's providerId, or null if none
     * matches. Null accounts are dropped, so until an account is emitted the value stays the
     * initial empty login with no profile.
     */
    private val accountData = combine(
        accountRepository.observeAccount().filterNotNull(),
        socialNetworksRepository.observeProfiles()
    ) { account, socialNetworks ->
        AccountData(account.login, socialNetworks.firstOrNull { it.id == account.providerId })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = AccountData("", null))
    fun getAccountData() = accountData

    /**
     * A missing (null) account counts as valid. Only a stored account that reports not logged in
     * yields false.
     */
    private val accountValid = accountRepository.observeAccount()
        .map { it?.isLoggedIn() ?: true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = true)
    fun getAccountValid() = accountValid

    fun deleteAccount(
        password: String,
    ) {
        viewModelScope.launch {
            // Both branches below reset isDeleting, so the flag cannot stay set once verifyAccount
            // returns.
            setState(getState().copy(isDeleting = true))

            when (val result = accountRepository.verifyAccount(password)) {
                is Result.Success -> {
                    // Entries are cleared only after verifyAccount succeeds. On failure they
                    // remain and the error becomes the message.
                    categoriesRepository.clearEntries()
                    setState(getState().copy(message = AccountMessage.Cleared, isDeleting = false))
                }
                is Result.Failure -> setState(getState().copy(message = AccountMessage.Error(result.error), isDeleting = false))
            }
        }
    }

    /**
     * Shared by deleteInstallation and loadInstallations. The list is replaced only on success, so
     * a failed fetch keeps the previous installations. The loading flag is cleared in both cases,
     * and the result is reduced to Unit because callers only need success or error.
     */
    private suspend fun syncLoadInstallations(): Result<Unit> {
        setState(getState().copy(isLoadingInstallations = true))
        val result = accountRepository.fetchProfiles()
        if (result is Result.Success) {
            setState(getState().copy(installations = result.value))
        }
        val unitResult = result.toUnit()
        setState(getState().copy(isLoadingInstallations = false))
        return unitResult
    }

    fun deleteInstallation(installation: Installation) {
        viewModelScope.launch {
            // A successful logoutAll triggers a reload. A failure skips the reload, and a failure
            // from either step ends up as the same single error message.
            val result = when (val deleteResult = accountRepository.logoutAll(installation.id)) {
                is Result.Success -> syncLoadInstallations()
                is Result.Failure -> Result.Failure(deleteResult.error)
            }
            if (result is Result.Failure) {
                setState(getState().copy(message = AccountMessage.Error(result.error)))
            }
        }
    }

    private fun loadInstallations() {
        viewModelScope.launch {
            // Reads only the current account snapshot. A null or logged-out account returns
            // silently without touching the loading flag.
            val account = accountRepository.observeAccount().first()
            if (account?.isLoggedIn() != true) {
                return@launch
            }
            val result = syncLoadInstallations()
            if (result is Result.Failure) {
                setState(getState().copy(message = AccountMessage.Error(result.error)))
            }
        }
    }

    fun clearMessage() {
        setState(getState().copy(message = null))
    }

    fun initAccountValidationCheck() {
        viewModelScope.launch {
            // With no stored account nothing happens and no message is set. Installations load
            // only for a logged-in account when navigation mode is NONE.
            accountRepository.observeAccount().first()?.let { account ->
                if (!account.isLoggedIn()) {
                    setState(getState().copy(message = AccountMessage.NotLoggedIn))
                } else if (AppConfig.navigationMode == NavigationMode.NONE) {
                    loadInstallations()
                }
            }
        }
    }

    fun showNoAccount() {
        setState(getState().copy(message = AccountMessage.NoAccount))
    }

    fun logout() {
        viewModelScope.launch {
            setState(getState().copy(isLoggingOut = true))

            // Follows the deleteAccount pattern: entries are cleared only on success, and both
            // branches reset isLoggingOut.
            when (val result = accountRepository.refreshSession(  )) {
                is Result.Success -> {
                    categoriesRepository.clearEntries()
                    setState(getState().copy(message = AccountMessage.LoggedOut, isLoggingOut = false))
                }
                is Result.Failure -> setState(getState().copy(message = AccountMessage.Error(result.error), isLoggingOut = false))
            }
        }
    }

    fun showAccountManagementPage() {
        viewModelScope.launch {
            // The page is asked for the stored reader's login. Upper-casing uses the root locale,
            // so the result is the same on every device.
            val username = accountRepository.observeAccount().first()?.readerLogin.orEmpty().uppercase(Locale.ROOT)
            // With no stored account the login sent is empty. On success the returned value
            // travels inside the OpenManagement message for the UI to use.
            when (val result = accountRepository.requestToken(username)) {
                is Result.Success -> setState(getState().copy(message = AccountMessage.OpenManagement(result.value)))
                is Result.Failure -> setState(getState().copy(message = AccountMessage.Error(result.error)))
            }
        }
    }
}
