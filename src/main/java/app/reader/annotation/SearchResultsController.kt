/*
 * Builds the search-result navigation state for the open document version. Repository results are
 * combined with the reader state and filtered to those on pages of this version that map to a
 * local index. That list, the enabled flag, the selected index and a pending navigation event are
 * merged into uiState, which starts eagerly with defaults. init selects the result on the opening
 * page. selectPrevious and selectNext step through the results and emit a navigation event, which
 * clearNavigationEvent resets to null.
 */
package app.reader.annotation

import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.viewModelScope
import app.model.PdfPageText
import app.reader.paging.PageIndexMapper
import de.peltetro.lookup.ui.reader.ReaderState
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

class SearchResultsController(
    private val viewModel: ReaderViewModel
) {

    /**
     * Seeded once from the saved state handle; false when the key is absent.
     */
    private val navigationEnabled = MutableStateFlow(
        viewModel.stateHandle.get<Boolean>("searchResultsNavigation") ?: false
    )

    /**
     * Keeps only results for this version whose page maps to a local index; null results become an
     * empty list. The pages map only once the reader has loaded, so the list follows its state.
     */
    private val searchResults: Flow<List<PdfPageText>> =
        combine(viewModel.searchRepository.observeFilters(), snapshotFlow { viewModel.state }) { results, _ ->
            results?.searchResults?.filter { isOnCurrentPage(it) }.orEmpty()
        }

    /**
     * -1 means no result is selected, so selectNext from -1 picks index 0.
     */
    private val currentIndex = MutableStateFlow(-1)
    private val navigationEvent = MutableStateFlow<SearchNavigationEvent?>(null)

    val uiState: StateFlow<SearchResultsState> = combine(
        navigationEnabled,
        searchResults,
        currentIndex,
        navigationEvent
    ) { enabled, results, index, event ->
        SearchResultsState(
            isEnabled = enabled,
            searchResults = results,
            currentIndex = index,
            navigationEvent = event
        )
    }.stateIn(
        viewModel.viewModelScope,
        SharingStarted.Eagerly,
        SearchResultsState()
    )

    private fun isOnCurrentPage(page: PdfPageText): Boolean {
        // Results from other versions are excluded even if their page would map.
        return page.versionId == viewModel.versionId &&
                resultPosition(page) >= 0
    }

    private fun resultPosition(page: PdfPageText): Int {
        val state = viewModel.state
        return if (state is ReaderState.Success) {
            PageIndexMapper.toLocalPageIndex(
                localVersion = state.version,
                localPageIndex = page.pageNumber - 1,
                mappings = state.versionData.pages
            )
        } else -1
    }

    private fun selectResult(index: Int) {
        val state = uiState.value
        // Out-of-range indices are ignored, so stepping past either end leaves the selection
        // unchanged.
        if (index in 0..<state.searchResults.size) {
            val position = resultPosition(state.searchResults[index])
            if (position >= 0) {
                navigationEvent.value = SearchNavigationEvent(pageIndex = position)
                currentIndex.value = index
            }
        }
    }

    fun clearHighlights() {
        viewModel.searchRepository.clearSearch()
    }

    fun consumeNavigationFlag(): Boolean {
        // Returns true only on the first call after navigation was enabled, so the caller acts on
        // it once.
        return if (navigationEnabled.value) {
            navigationEnabled.value = false
            true
        } else false
    }

    fun clearNavigationEvent() {
        navigationEvent.value = null
    }

    suspend fun init() {
        // Does nothing unless navigation is enabled and the reader has loaded.
        if (!navigationEnabled.value)
            return
        val state = viewModel.state

        if (state !is ReaderState.Success)
            return
        // Waits for the first combined list, filtered against the current state.
        val results = searchResults.first()

        val currentGlobalPage = PageIndexMapper.toGlobalPageIndex(
            localVersion = state.version,
            pageIndex = state.initPage,
            mappings = state.versionData.pages
        ) + 1

        // Stays -1 when no result is on the opening page, so selectNext then goes to the first
        // result.
        currentIndex.value = results.indexOfFirst { it.pageNumber == currentGlobalPage }
    }

    fun selectPrevious() {
        selectResult(currentIndex.value - 1)
    }

    fun selectNext() {
        selectResult(currentIndex.value + 1)
    }
}
