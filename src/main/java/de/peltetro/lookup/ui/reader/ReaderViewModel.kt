/*
 * Drives a reader screen for one document version, taking both ids from the saved state and
 * loading the document, the version and its page data into one Compose-observed ReaderState.
 * Loading runs once, in the init block, moving the state from Loading to either Empty or Success;
 * the UI-facing methods then copy the Success state with changed flags and ignore the call in any
 * other state. Every controller is built with this view model, and back navigation and the latest
 * position come from ReaderBackNavigationRepository. Clearing the view model resets the filter
 * preferences, deletes the preview cache and releases the lifecycle controller.
 */
package de.peltetro.lookup.ui.reader

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.reader.annotation.ConcurrentReadingController
import app.reader.annotation.GraphicAnnotationController
import controller.LifecycleActionsController
import app.reader.annotation.ReadingStatisticsController
import controller.SearchActionsController
import app.reader.annotation.SearchResultsController
import app.reader.annotation.UndoRedoController
import app.lookup.domain.AccountRepository
import app.lookup.domain.DataSyncService
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.ItemRepository
import app.lookup.domain.PageDataRepository
import app.lookup.domain.PageStateStore
import app.lookup.domain.ReaderBackNavigationRepository
import app.lookup.domain.ReaderPosition
import app.lookup.domain.SearchRepository
import app.lookup.domain.SettingsRepository
import app.settings.FilterSelection
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.model.PageLink
import app.util.getPreviewFile
import app.util.pageLabelIndex
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import reading.AudioPlayer

/**
 * The reader of one downloaded version: loads the document, the version and its version data,
 * keeps the last page, and holds the reader's controllers.
 */
@HiltViewModel
class ReaderViewModel @Inject constructor(
    val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: PageDataRepository,
    val annotationsRepository: ItemRepository,
    val userPreferencesRepository: DataSyncService,
    val accountRepository: AccountRepository,
    val appStateRepository: SettingsRepository,
    val searchRepository: SearchRepository,
    private val backNavigationRepository: ReaderBackNavigationRepository,
    statisticsRepository: PageStateStore,
    activationCodesRepository: InstallationRepository,
    state: SavedStateHandle,
    application: Application
) : AndroidViewModel(application) {
    val stateHandle: SavedStateHandle = state

    /**
     * Held in Compose state, so composables that read state recompose on every setState.
     */
    private val uiState = mutableStateOf<ReaderState>(ReaderState.Empty)

    val state: ReaderState
        get() = uiState.value

    /**
     * Accepts any stored Number (an Int or a Long). If either id key is missing, the !! makes
     * construction fail, so the screen must be opened with both "document_id" and "version_id"
     * set.
     */
    val documentId: Long = stateHandle.get<Number>("document_id")!!.toLong()
    val versionId: Long = stateHandle.get<Number>("version_id")!!.toLong()

    /**
     * Kotlin initializes properties in declaration order, so documentId and versionId are already
     * set when these controllers receive this.
     */
    val pageActions = GraphicAnnotationController(this)
    val annotationActions = UndoRedoController(this)
    val searchActions = SearchActionsController(this)
    val navigationActions = SearchResultsController(this)
    val lifecycleActions = LifecycleActionsController(this)
    val statisticsActions = ReadingStatisticsController(this, statisticsRepository)
    val activationActions = ConcurrentReadingController(this, activationCodesRepository)
    val audioPlayer = AudioPlayer(application, viewModelScope)

    /**
     * Eagerly starts collecting at once in viewModelScope. The value stays null until the
     * repository emits.
     */
    val pagesState: StateFlow<ReaderPosition?> = backNavigationRepository.observeLatest()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Stays false until the history flow first emits, then tracks whether the history has any
     * entry.
     */
    val hasPages: StateFlow<Boolean> = backNavigationRepository.observeHistory()
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Filters are reset before loading starts. Inside the coroutine the steps run in order:
     * navigationActions.init() and the statistics sync wait for loadDocument to finish, and they
     * run whether it ended in Success or Empty.
     */
    init {
        initPreferences()
        viewModelScope.launch {
            loadDocument()
            navigationActions.init()
            statisticsActions.syncStatistics()
        }
    }

    /**
     * Any missing piece (the folder's first emission, the version details or the page info) ends
     * the load in Empty, so Success is set only when all three are present.
     */
    private suspend fun loadDocument() {
        setState(ReaderState.Loading)
        val doc = documentsRepository.observeFolder(documentId).firstOrNull()
            ?: return setState(ReaderState.Empty)
        val version = documentsRepository.getDocumentDetails(versionId)
            ?: return setState(ReaderState.Empty)
        val info = documentFilesRepository.fetchPageInfo(documentId, versionId)
            ?: return setState(ReaderState.Empty)
        // Annotations grouped by page index
        val pagesAnnotations = mutableMapOf<Int, List<PageLink>>()
        // Every index from 0 until pages.size gets a key, with an empty list when no link matches.
        // A link is kept only if its page equals the number pageLabelIndex gives for that index
        // and info.startPage, so links matching no index are dropped.
        version.pages.forEachIndexed { index, page ->
            val pageNumber = version.pageLabelIndex(index, info.startPage)
            pagesAnnotations[index] = info.links.filter { note -> note.page == pageNumber }
        }
        // A saved "currentPage" of 0 or more wins, for example 4 gives 4. A value of -1, or no
        // saved value, falls back to the version's lastPage.
        val preferredLastPage = stateHandle.get<Int>("currentPage")?.takeIf { it >= 0 } ?: version.lastPage
        setState(
            ReaderState.Success(
                document = doc,
                version = version,
                versionData = info,
                links = pagesAnnotations,
                initPage = preferredLastPage
            )
        )
    }

    private fun setState(s: ReaderState) {
        uiState.value = s
    }

    /**
     * Applies a default FilterSelection. This runs both when the reader opens and in onCleared, so
     * filters never carry over between reader sessions.
     */
    private fun initPreferences() {
        userPreferencesRepository.applyChange(FilterSelection())
    }

    private fun clearCache() {
        // deleteRecursively also removes the preview when it is a directory.
        val file = getPreviewFile(getApplication<Application>(), documentId, versionId)
        if (file.exists()) {
            file.deleteRecursively()
        }
    }

    /**
     * The state is read inside the coroutine, when it runs. The page is stored against the Success
     * state's version id.
     */
    fun saveLastPage(page: Int) {
        viewModelScope.launch {
            val current = state as ReaderState.Success
            documentsRepository.moveDocument(current.version.id, page)
        }
    }

    fun showAnnotationCreationAlert() {
        val current = state
        if (current is ReaderState.Success) {
            setState(current.copy(showAnnotationCreationAlertForUnauthorizedUser = true))
        }
    }

    /**
     * Flips showAnnotations. Calls made while the state is not Success are ignored.
     */
    fun toggleFlag() {
        val current = state
        if (current is ReaderState.Success) {
            setState(current.copy(showAnnotations = !current.showAnnotations))
        }
    }

    /**
     * This does nothing when there is no current entry. Otherwise, the entry is pushed only if the
     * document, version or page differs, and it is then always cleared.
     */
    fun pushSavedPosition(page: Int) {
        val previousState = backNavigationRepository.current
        if (previousState != null) {
            // For example, if the current entry is document 5, version 2, page 10, then calling
            // with page 10 in that same reader only clears it, while page 11 pushes it first.
            if (previousState.documentId != documentId ||
                previousState.versionId != versionId ||
                previousState.page != page
            ) {
                backNavigationRepository.push(previousState)
            }
            backNavigationRepository.setCurrent(null)
        }
    }

    /**
     * Order: reset preferences, delete this version's preview cache, then release the lifecycle
     * controller.
     */
    override fun onCleared() {
        super.onCleared()
        initPreferences()
        clearCache()
        lifecycleActions.release()
    }

    fun addImageAttachment(annotationUuid: String, uri: Uri) {
        // Runs in viewModelScope, so the file creation is cancelled if the view model is cleared
        // first.
        viewModelScope.launch {
            annotationsRepository.createFile(annotationUuid, uri)
        }
    }

    fun clearBackNavigation() {
        backNavigationRepository.clear()
    }

    fun showAnnotations() {
        val current = state
        if (current is ReaderState.Success) {
            setState(current.copy(showAnnotations = true))
        }
    }

    fun closeAnnotationCreationAlertForUnauthorizedUser(fromCancel: Boolean) {
        val current = state
        if (current is ReaderState.Success) {
            setState(current.copy(showAnnotationCreationAlertForUnauthorizedUser = false))
        }
        // The settings reset does not depend on the state. It runs on cancel even when the alert
        // was not hidden.
        if (fromCancel) {
            viewModelScope.launch {
                appStateRepository.resetSettings()
            }
        }
    }

    /**
     * Shows [page] (0-based): the reader's pager follows the "currentPage" of its saved state.
     */
    fun navigateToPage(page: Int) {
        // Written under the same key that loadDocument reads, so this page is also the start page
        // if the state is loaded again from the saved handle.
        stateHandle["currentPage"] = page
    }

    fun navigateBack() {
        backNavigationRepository.goBack()
    }

    fun onReaderClosed() {
        backNavigationRepository.reset()
    }
}
