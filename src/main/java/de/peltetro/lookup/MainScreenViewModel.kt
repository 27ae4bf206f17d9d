package de.peltetro.lookup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.AccountRepository
import app.lookup.domain.BackupRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.ItemRepository
import app.lookup.domain.LinkHandler
import app.lookup.domain.PageStateStore
import app.lookup.domain.SettingsRepository
import app.lookup.domain.SyncController
import app.model.DeepLinkResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The main screen's state (login, tabs, unread news, paks, a running migration) and the work done
 * each time the app comes to the foreground. An old client's data is migrated once, when it is
 * found.
 */
@HiltViewModel
class MainScreenViewModel @Inject constructor(
    settingsRepository: SettingsRepository,
    private val accountRepository: AccountRepository,
    backupRepository: BackupRepository,
    private val linkHandler: LinkHandler,
    private val itemRepository: ItemRepository,
    private val pageStateStore: PageStateStore,
    installationRepository: InstallationRepository,
    private val syncController: SyncController,
) : ViewModel() {

    val uiState: StateFlow<MainScreenState> = combine(
        accountRepository.observeLoggedIn(),
        settingsRepository.observeSettings(),
        backupRepository.observeExports(),
        installationRepository.observeInstallations(),
        syncController.observeSyncing(),
    ) { loggedIn, settings, news, paks, migrating ->
        MainScreenState(
            isLoggedIn = loggedIn,
            enableActivationCodes = ACTIVATION_CODES_ENABLED,
            enableNews = NEWS_ENABLED,
            hasUnreadNews = news.any { it.isUnread },
            isLibraryInvalidated = settings.libraryInvalidated,
            isPakActivated = paks.any { it.isAvailable },
            isMigrationInProgress = migrating,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, MainScreenState())

    /**
     * The last processed deep link; null once it has been handled.
     */
    val links: StateFlow<DeepLinkResult?> = linkHandler.observeLinks()

    init {
        if (syncController.isSyncing()) {
            viewModelScope.launch { syncController.performDataMigration() }
        }
    }

    /**
     * Uploads the reading statistics and, for a logged-in reader, syncs the annotations.
     */
    fun onStart() {
        viewModelScope.launch {
            pageStateStore.submitStatisticsRecords()
        }
        viewModelScope.launch {
            if (accountRepository.observeLoggedIn().first()) {
                itemRepository.syncAll()
            }
        }
    }

    fun onLinkHandled() {
        linkHandler.reset()
    }

    private companion object {
        /** This build has the activation codes (paks) tab. */
        const val ACTIVATION_CODES_ENABLED = true

        /** This build has the news tab. */
        const val NEWS_ENABLED = true
    }
}
