package de.peltetro.lookup.ui.reader.content

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.DataSyncService
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.PageDataRepository
import app.lookup.domain.ReaderBackNavigationRepository
import app.lookup.domain.ReaderPosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import navigation.PageNavigation
import app.settings.AnnotationsAppearance as Appearance
import app.settings.FilterSelection
import uistate.DocumentData
import uistate.OverviewMode
import uistate.OverviewState
import uistate.UiState
import uistate.isDownloadable
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min

/**
 * ViewModel for managing the content of the reader.
 *
 * This class is responsible for holding and managing the state of the reader,
 * including the document data, page data and the current page.
 */
@HiltViewModel
class ContentViewModel @Inject constructor(
    private val documentsRepository: DocumentsRepository,
    documentsFilesRepository: PageDataRepository,
    private val userPreferencesRepository: DataSyncService,
    private val readerBackNavigationRepository: ReaderBackNavigationRepository,
    private val state: SavedStateHandle
) : ViewModel() {

    /**
     * Throws IllegalStateException when the argument is absent, so the ViewModel cannot be built
     * without both ids.
     */
    private val documentId = checkNotNull(state.get<Long>("document_id"))
    private val versionId = checkNotNull(state.get<Long>("version_id"))

    /**
     * The current page of the reader.
     */
    val currentPage: Int = state["currentPage"] ?: 0

    /**
     * Every document emission re-reads the version details and page info; a missing document or
     * version maps to null.
     */
    private val documentFlow: Flow<DocumentData?> = documentsRepository
        .observeFolder(documentId)
        .map { docData ->
            if (docData == null) {
                null
            } else {
                val documentVersion = documentsRepository.getDocumentDetails(versionId) ?: return@map null
                val contentData = documentsFilesRepository.fetchPageInfo(documentId, versionId)
                DocumentData(docData, documentVersion, contentData)
            }
        }

    private val appearanceFlow: Flow<Appearance> = userPreferencesRepository.observeStatus().map { it.annotationsAppearance }
    /**
     * The toggle needs a downloadable document type and more than one page; a missing document
     * counts as unavailable.
     */
    private val isOverviewModeToggleAvailableFlow: Flow<Boolean> = combine(
        documentsRepository.observeFolder(documentId),
        documentsRepository.observeCount(documentId)
    ) { doc, pages -> doc?.type?.isDownloadable() == true && pages > 1 }
    private val overviewModeMutableState = MutableStateFlow(OverviewMode.ALL)
    /**
     * ALL is forced while the toggle is unavailable, but the chosen mode stays in
     * overviewModeMutableState and returns once the toggle is available.
     */
    private val overviewModeStateFlow: Flow<OverviewState> = combine(
        isOverviewModeToggleAvailableFlow, overviewModeMutableState
    ) { isToggleAvailable, overviewMode ->
        OverviewState(
            isToggleAvailable,
            if (!isToggleAvailable) OverviewMode.ALL else overviewMode
        )
    }
    private val settingsFlow: Flow<FilterSelection> = userPreferencesRepository.observeItems()

    /**
     * The UI state of the reader.
     */
    val uiState: StateFlow<UiState?> = combine(
        documentFlow,
        appearanceFlow,
        overviewModeStateFlow,
        settingsFlow
    ) { doc, appearance, overviewState, settings ->
        if (doc != null) {
            // combine waits for all four flows, so uiState stays null until each has emitted, and
            // whenever the document or version is missing.
            UiState(
                document = doc.document,
                version = doc.version,
                versionData = doc.versionData,
                appearance = appearance,
                overviewState = overviewState,
                hasAnnotationFilters = settings.isFilterActive
            )
        } else null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Function to handle page changes.
     */
    fun goToPage(page: Int) {
        if (currentPage != page) {
            // The recorded state holds currentPage, read from saved state at construction, not the
            // requested page.
            readerBackNavigationRepository.push(ReaderPosition(documentId, versionId, currentPage))
        }
    }

    /**
     * Set the overview mode of the reader.
     *
     * @param mode The overview mode to set.
     */
    fun setOverviewMode(mode: OverviewMode) {
        overviewModeMutableState.value = mode
    }

    /**
     * Calculates and returns the clamped tab index based on the saved tab index and the available tabs.
     *
     * @return The saved tab index (0 if none is saved), clamped to the range of available tabs.
     */
    fun getClampedTabIndex(): Int {
        val selectedIndex = state.get<Int>("tabIndex") ?: 0
        // Before uiState has loaded, hasToc is false and the index is clamped against the shorter
        // list.
        val hasToc = uiState.value?.hasToc ?: false
        val availableTabs = ContentTab.availableTabs(hasToc)
        // Without a ToC there are three tabs, so a saved index of 4 becomes 2 and -1 becomes 0.
        return min(max(0, selectedIndex), availableTabs.size - 1)
    }

    /**
     * Calculates the next page for the given page, using the version's pages when they are available.
     *
     * @param page The current page index.
     * @return The index of the next page.
     */
    fun nextPage(page: Int): Int {
        var next = page
        val value = uiState.value
        if (value != null) {
            val versionData = value.versionData
            if (versionData != null) {
                next = PageNavigation.nextPage(value.pageCount, page, versionData.pages)
            }
        }
        // Without loaded state or versionData this is just page + 1, so 3 gives 4.
        return next + 1
    }

    /**
     * Saves the appearance settings of the content annotations.
     *
     * @param appearance The appearance settings to be saved.
     */
    fun saveContentAnnotationsAppearance(appearance: Appearance) {
        // Runs in viewModelScope, so the sync is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            userPreferencesRepository.syncDocuments(appearance)
        }
    }
}
