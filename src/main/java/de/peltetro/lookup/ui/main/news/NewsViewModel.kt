/*
 * Exposes a repository's item list, two boolean state flows and a Compose-observed screen state.
 * An init coroutine follows the repository's sync state. When sync stops, both loading flags
 * clear. When it runs, a one-time settings read picks refreshing over first-time loading once
 * newsLoaded is set. syncNews requests an export limited to 10, records only failures in the error
 * field, and clearUiMessage resets that field to null.
 */
package de.peltetro.lookup.ui.main.news

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.lookup.domain.BackupRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.SettingsRepository
import result.Result
import app.news.NewsScreenState

@HiltViewModel
class NewsViewModel @Inject constructor(
    private val newsRepository: BackupRepository,
    private val appStateRepository: SettingsRepository,
    activationCodesRepository: InstallationRepository
) : ViewModel() {

    /**
     * Only this class can replace the state, and each update copies the previous value so the
     * other fields are kept.
     */
    var uiState by mutableStateOf(NewsScreenState())
        private set

    val news = newsRepository.observeExports()
    /**
     * Eager start with initial false means the screen treats the list as non-empty until the first
     * emission arrives.
     */
    val isNewsEmpty: StateFlow<Boolean> = news.map { it.isEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * This constructor parameter is only used here, so it is not stored as a field.
     */
    val hasActivationCodes: StateFlow<Boolean> = activationCodesRepository.observeInstallations()
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        // Mirror the sync progress into the loading / refreshing flags
        viewModelScope.launch {
            // collectLatest cancels a pending settings read if a newer sync state arrives first.
            newsRepository.observeSyncState().collectLatest { syncState ->
                if (syncState.inProgress == false) {
                    uiState = uiState.copy(
                        isLoading = false,
                        isRefreshing = false
                    )
                } else {
                    // first() takes a single settings snapshot instead of keeping a subscription
                    // open.
                    val state = appStateRepository.observeSettings().first()
                    if (state.newsLoaded) {
                        uiState = uiState.copy(isRefreshing = true)
                    } else {
                        uiState = uiState.copy(isLoading = true)
                    }
                }
            }
        }
    }

    fun clearUiMessage() {
        uiState = uiState.copy(error = null)
    }

    /**
     * Runs on the caller's thread, not in a coroutine.
     */
    fun hasNewsFile(id: Long) = newsRepository.getExportFile(id).exists()

    fun syncNews() {
        viewModelScope.launch {
            // On success uiState is left alone, because the sync-state collector updates the
            // flags.
            val result = newsRepository.createExport(limit = 10)
            if (result is Result.Failure) {
                uiState = uiState.copy(error = result.error)
            }
        }
    }
}
