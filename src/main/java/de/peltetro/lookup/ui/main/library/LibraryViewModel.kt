/*
 * Merges repository flows for preferences, folders, loading and settings with local state for the
 * query, sync type, errors and timers into one uiState StateFlow for the library screen. The
 * screen drives it through setters; syncLibrary runs the sync use case and, on success, reorders
 * page downloads, refreshes items, creates an export and saves the messaging token.
 * requestedSyncType turns the screen's sync request into a sync kind, using a 30-minute auto-sync
 * window built from lastAutoSync and currentTime. Errors from a sync stay in syncErrorState until
 * clearSyncError is called or the next sync replaces them.
 */
package de.peltetro.lookup.ui.main.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.LibraryView
import app.favorites.toggleFavoriteItem
import app.library.DownloadState
import app.library.ItemsListState
import app.library.LibraryItem
import app.library.filterItems
import app.library.flattenDocuments
import app.model.DocumentLinkData
import app.model.ExtendedLoadingStatus
import app.lookup.domain.DataSyncService
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.ItemFetcher
import app.lookup.domain.ItemRepository
import app.lookup.domain.LegalRepository
import app.lookup.domain.BackupRepository
import app.lookup.domain.ProfileRepository
import app.lookup.domain.PageDataRepository
import app.lookup.domain.SettingsRepository
import app.lookup.domain.SyncState
import app.lookup.domain.TokenRepository
import app.usecase.SyncLibraryUseCase
import result.Result
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.lifecycle.HiltViewModel
import de.peltetro.lookup.ui.util.Timestamp
import de.peltetro.lookup.ui.util.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The library tab: syncs the library with the server, and filters and sorts its items for the
 * screen.
 */
@HiltViewModel
class LibraryViewModel @Inject constructor(
  private val documentsRepository: DocumentsRepository,
  private val documentFilesRepository: PageDataRepository,
  private val userPreferencesRepository: DataSyncService,
  private val legalDocumentsRepository: LegalRepository,
  private val clientStateRepository: ItemFetcher,
  private val annotationsRepository: ItemRepository,
  private val newsRepository: BackupRepository,
  private val syncLibraryUseCase: SyncLibraryUseCase,
  private val registrationRepository: TokenRepository,
  private val appStateRepository: SettingsRepository,
  private val socialNetworksRepository: ProfileRepository,
) : ViewModel() {
  private val libraryViewFlow = userPreferencesRepository.observeStatus().map { it.libraryView }
  private val loading = documentFilesRepository.observeLoading()
  /**
   * Type of the sync in progress: set when syncLibrary starts and set back to Idle once it ends.
   */
  private val syncTypeState = MutableStateFlow<SyncType>(SyncType.Idle)
  private val syncErrorState = MutableStateFlow<SyncError?>(null)
  private val queryState = MutableStateFlow("")
  private val libraryStateFlow = userPreferencesRepository.observeStatus().map { it.libraryState }
  private val autoSyncEnabled = appStateRepository.observeSettings().map { it.libraryInvalidated }
  private val readyFlow = annotationsRepository.observeReady()

  private val libraryItems: Flow<List<LibraryItem>> =
    documentsRepository.observeFolders().map {
      flattenDocuments(it)
    }.flowOn(Dispatchers.Default)

  val notificationsEnabled =
    appStateRepository.observeNotificationsEnabled().stateIn(viewModelScope, SharingStarted.Lazily, false)

  private val syncRequested = MutableStateFlow(false)
  /**
   * Starts at 0, so the window check is true (now minus 0 is far above 30 minutes) until the first
   * sync finishes.
   */
  private val lastAutoSync = MutableStateFlow(0L)

  /**
   * Moves forward only when updateCurrentTime is called, so autoSyncRequested is only re-checked
   * on those calls or when a sync finishes.
   */
  private val currentTime = MutableStateFlow(System.currentTimeMillis())

  /**
   * The limit is 1,800,000 ms; with last = 1,000,000 and now = 2,900,000 the gap is 1,900,000, so
   * an auto sync is due.
   */
  private val autoSyncRequested =
    combine(lastAutoSync, currentTime) { last, now ->
      now - last > 30 * 60 * 1000
    }

  /**
   * totalItemsCount counts the items before the filter and query are applied.
   */
  private val itemsListState: Flow<ItemsListState> =
    combine(
      libraryStateFlow,
      queryState,
      libraryItems,
    ) { libraryState, query, list ->
      ItemsListState(
        isFiltering = libraryState.filtering,
        isCommonFiltersActive = libraryState.commonFiltersActive,
        isCategoriesFiltersActive = libraryState.categoriesFiltersActive,
        filteredItems = filterItems(list, libraryState, query),
        totalItemsCount = list.size,
      )
    }.flowOn(Dispatchers.Default)

  /**
   * Checks in order: libraryInvalidated gives Full, then an elapsed window gives Auto, then
   * readiness gives Ready. For example, requested with the flag off and the window elapsed gives
   * Auto whatever ready is. A request that meets none of these stays Idle.
   */
  private val requestedSyncType: Flow<SyncType> =
    combine(syncRequested, autoSyncEnabled, readyFlow, autoSyncRequested) { requested, autoEnabled, ready, autoSync ->
      if (!requested) {
        SyncType.Idle
      } else {
        if (autoEnabled) {
          SyncType.Full
        } else if (autoSync) {
          SyncType.Auto
        } else if (ready) {
          SyncType.Ready
        } else {
          SyncType.Idle
        }
      }
    }

  /**
   * With seven flows combine passes an array, so each it[n] cast must match the argument order
   * above. Until every flow has emitted, the screen sees the default LibraryUiState().
   */
  val uiState =
    combine(
      libraryViewFlow,
      queryState,
      syncTypeState,
      syncErrorState,
      itemsListState,
      requestedSyncType,
      loading,
    ) {
      LibraryUiState(
        libraryView = it[0] as LibraryView,
        query = it[1] as String,
        syncType = it[2] as SyncType,
        syncError = it[3] as SyncError?,
        itemsState = it[4] as ItemsListState,
        requestedSyncType = it[5] as SyncType,
        loading = it[6] as Boolean,
      )
    }.stateIn(
      viewModelScope,
      SharingStarted.Eagerly,
      LibraryUiState(),
    )

  /**
   * Starts with an empty list, so the screen shows no download progress until observePages emits.
   */
  val downloadState =
    documentFilesRepository.observePages().map {
      DownloadState(versionsLoadingInfo = it)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, DownloadState(listOf()))

  init {
    // Any settings change cancels the page work in progress in documentFilesRepository.
    appStateRepository.addListener(
      object : SettingsRepository.SettingsListener {
        override suspend fun onChanged() {
          documentFilesRepository.cancel()
        }
      },
    )
  }

  /**
   * Token errors are printed and dropped so they never fail the sync, and a null token is not
   * saved.
   */
  private suspend fun sendFcmToken() {
    try {
      val fcmToken = FirebaseMessaging.getInstance().token.await()
      if (fcmToken != null) registrationRepository.saveToken(fcmToken)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun setQuery(query: String) {
    queryState.value = query
  }

  fun setSyncRequested(value: Boolean) {
    syncRequested.value = value
  }

  fun setLibraryView(view: LibraryView) {
    viewModelScope.launch {
      userPreferencesRepository.syncNotes(view)
    }
  }

  fun syncLegalDocuments() {
    viewModelScope.launch {
      val accepted = legalDocumentsRepository.observeConsent().first()?.acceptedAt
      // Accepts all legal documents again when no acceptance time is stored or that time is no
      // longer fresh.
      if (accepted == null || !Timestamp(accepted).isFresh()) {
        legalDocumentsRepository.acceptAllLegal()
      }
    }
  }

  fun syncLibrary(syncType: SyncType) {
    viewModelScope.launch {
      syncTypeState.value = syncType
      // Ready skips the server sync and only syncs annotations and resets the timer below.
      if (syncType != SyncType.Ready) {
        // The news' sync flag is cleared however this sync ends, also when leaving the library
        // tab cancels it.
        try {
          newsRepository.updateSyncState(SyncState(true))
          val result = syncLibraryUseCase.sync()
          if (result.librarySyncResult is Result.Success) {
            // Sorted by title, then by higher orderliness first because the key is negated; two
            // docs with the same title and orderliness 3 and 5 come out 5, then 3.
            val docs =
              documentsRepository.observeFolders().first()
                .sortedWith(
                  compareBy(
                    { d: DocumentLinkData -> d.title },
                    { d -> -d.orderliness },
                  ),
                )
            documentFilesRepository.updateOrder(docs)
            clientStateRepository.refreshItems()
            newsRepository.createExport(10)
            sendFcmToken()
          } else {
            // Clears the news sync flag at once on failure; the finally block clears it again.
            newsRepository.updateSyncState(SyncState(false))
          }
          val readerError = result.readerError
          // A reader error wins over a library failure, and a clean success clears any earlier
          // error.
          syncErrorState.value =
            if (readerError != null) {
              SyncError.Api(readerError)
            } else if (result.librarySyncResult is Result.Failure) {
              SyncError.Failed
            } else {
              null
            }
        } finally {
          newsRepository.updateSyncState(SyncState(false))
        }
      }
      annotationsRepository.syncAll()

      // Restarts the 30-minute window, so autoSyncRequested stays false until it passes.
      lastAutoSync.value = System.currentTimeMillis()

      syncTypeState.value = SyncType.Idle
    }
  }

  fun toggleFavorite(libraryItem: LibraryItem) {
    viewModelScope.launch {
      toggleFavoriteItem(documentsRepository, libraryItem)
    }
  }

  fun updateCurrentTime() {
    currentTime.value = System.currentTimeMillis()
  }

  fun updateSocialNetworksInfo() {
    viewModelScope.launch {
      val lastUpdate = socialNetworksRepository.observeProfileCount().first()
      // Refreshes the profile when no value is stored or Timestamp says it is no longer fresh.
      if (lastUpdate == null || !Timestamp(lastUpdate).isFresh()) {
        socialNetworksRepository.refreshProfile()
      }
    }
  }

  fun clearSyncError() {
    syncErrorState.value = null
  }

  fun deleteLibraryItem(libraryItem: LibraryItem) {
    viewModelScope.launch {
      val id = libraryItem.document.id
      // Only versions in LoadedStatus are removed; others and the document entry itself are left
      // as they are.
      libraryItem.versions.forEach { version ->
        if (version.status == ExtendedLoadingStatus.LoadedStatus) {
          documentFilesRepository.removePage(id, version.id)
        }
      }
    }
  }
}
