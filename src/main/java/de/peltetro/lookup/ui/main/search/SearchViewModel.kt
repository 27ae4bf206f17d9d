/*
 * Drives a search screen by merging stored search settings, whether observeAll has any entries,
 * recent searches and per-version details into one SearchResultsState flow, while the editable
 * query and last result live in Compose state. UI actions write settings through DataSyncService.
 * When a result is shown and nothing is loading, they then wait for the flow to reflect the change
 * and search again. search() picks the version ids for the current scope, which also reloads the
 * version details in the flow, and stores the repository's result. On start it either restores the
 * stored filters and results or, given a query argument, waits for the first state and searches.
 */
package de.peltetro.lookup.ui.main.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import result.Result
import app.lookup.domain.DataSyncService
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.PageDataRepository
import app.lookup.domain.ReaderBackNavigationRepository
import app.lookup.domain.ReaderPosition
import app.lookup.domain.SearchRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.model.DocumentVersionExtended
import app.model.FolderData
import app.model.RecentSearch
import app.settings.SearchMode
import app.settings.SearchScope
import state.PreviewMaps
import state.SearchResultsState
import state.SearchUiState
import state.TextOperation

/**
 * The search in the library or, opened from the reader, in a document: the query, the stored mode
 * and scope, the recent searches, the results and the details of the versions they are in.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val userPreferencesRepository: DataSyncService,
    private val searchRepository: SearchRepository,
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: PageDataRepository,
    private val readerBackNavigationRepository: ReaderBackNavigationRepository,
    state: SavedStateHandle,
) : ViewModel() {
    /**
     * Launch arguments are read once and may each be absent; isVersioned, derived from versionId,
     * decides whether the document or the library scope setting is read and written.
     */
    val documentId: Long? = state["document_id"]
    val versionId: Long? = state["version_id"]
    val currentPage: Int? = state["currentPage"]
    val isRestore: Boolean = state["restore"] ?: false
    val query: String? = state["query"]
    val isVersioned = versionId != null

    /**
     * Maps each entry of observeDocuments by id to its status; collected eagerly so the map exists
     * before the UI subscribes.
     */
    val previews = documentsRepository.observeDocuments()
        .map { pages -> pages.associateBy({ it.id }, { it.status }) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /**
     * Version ids whose details feed versions; written by search() and restoreSearchResults().
     */
    private val selectedIds = MutableStateFlow<List<Long>>(emptyList())
    private val settingsFlow = userPreferencesRepository.observeStatus().map { it.searchSettings }
    private val searchable = documentsRepository.observeAll().map { it.isNotEmpty() }
    /**
     * Scope used in place of a stored favorites scope that cannot be used: DOCUMENT inside a
     * version, LIBRARY otherwise.
     */
    private val searchScope = if (isVersioned) SearchScope.DOCUMENT else SearchScope.LIBRARY
    private val recentItems = searchRepository.observeRecentSearches()
    /**
     * Rebuilt whenever the ids or the document list change; the list value itself is ignored and
     * only triggers a reload. Ids without details are skipped, and page info is kept only when
     * fetchPageInfo returns non-null, so pages can hold fewer keys than docs.
     */
    private val versions = combine(selectedIds, documentsRepository.observeDocuments()) { ids, _ ->
        var docs = mutableMapOf<Long, DocumentVersionExtended>()
        val pages = mutableMapOf<Long, FolderData?>()
        ids.forEach { id ->
            val doc = documentsRepository.getDocumentDetails(id) ?: return@forEach
            docs[id] = doc
            val info = documentFilesRepository.fetchPageInfo(doc.documentId, id)
            if (info != null) {
                pages[id] = info
            }
        }
        PreviewMaps(docs, pages)
    }

    /**
     * Null until all four sources have emitted once, which is why callers wait on a non-null value
     * or return early on null.
     */
    val searchState = combine(settingsFlow, searchable, recentItems, versions) { settings, searchable, items, searchVersions ->
        val scope = if (isVersioned) settings.documentScope else settings.libraryScope
        // Favorites scope is not usable without favorites, so fall back to the default scope and persist it
        val version = if (scope == SearchScope.FAVORITES && !searchable) searchScope
        else scope
        // For example, a stored library scope of FAVORITES while observeAll is empty yields
        // LIBRARY here, and LIBRARY is written back. If that write reaches observeStatus, the
        // block reruns, finds the scope unchanged and writes nothing more.
        if (version != scope) {
            userPreferencesRepository.syncTokens(
                if (isVersioned) settings.copy(documentScope = version)
                else settings.copy(libraryScope = version)
            )
        }
        SearchResultsState(
            mode = settings.mode,
            scope = version,
            searchFavorites = searchable,
            recentItems = items,
            previews = searchVersions.documents,
            unfinishedPageFiles = searchVersions.pageFiles,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Compose-observed screen state; editQuery starts true only when opened for a version.
     */
    var uiState by mutableStateOf(
        SearchUiState(
            editQuery = isVersioned,
            query = TextFieldValue(),
            isLoading = false,
            result = null,
            isSearching = false,
        )
    )
        private set

    /**
     * Restoring takes priority over a query argument. The query path waits for the combined state
     * because search() returns without doing anything while it is null.
     */
    init {
        if (isRestore) viewModelScope.launch { restoreSearchResults() }
        else if (query != null) {
            viewModelScope.launch {
                searchState.first { it != null }

                uiState = uiState.copy(query = TextFieldValue(query))
                search()
            }
        }
    }

    /**
     * Records the reader position only when document, version and page were all passed in.
     */
    fun saveReaderPosition() {
        if (documentId != null && versionId != null && currentPage != null) {
            readerBackNavigationRepository.setCurrent(ReaderPosition(documentId, versionId, currentPage))
        }
    }

    fun setLoading(loading: Boolean) {
        uiState = uiState.copy(isLoading = loading)
    }

    fun setSearchMode(mode: SearchMode) {
        viewModelScope.launch { setSearchModeSynchronously(mode) }
    }

    fun updateQuery(query: TextFieldValue) {
        uiState = uiState.copy(query = query)
    }

    fun setSearchScope(scope: SearchScope) {
        viewModelScope.launch { setSearchScopeSynchronously(scope) }
    }

    /**
     * The operand checked is the selected text, or the whole query when nothing is selected; with
     * a query of two spaces and no selection, an operator that needs text does nothing.
     */
    fun handleTextOperation(operator: TextOperation) {
        val text = uiState.query.text
        val selection = uiState.query.selection

        val start = selection.start
        val end = selection.end
        val hasSelection = start != end
        val selectedText = if (hasSelection) text.substring(start until end) else text
        // Operators that need an operand are ignored when there is nothing to apply them to
        if (operator.requiresText && selectedText.isBlank()) return

        if (operator.isWrapping) wrapSelection(operator.before, operator.after)
        else insertAtCursor(operator.text)
    }

    fun clearRecentItems() {
        searchRepository.clearSearch()
    }

    fun deleteRecentItem(item: RecentSearch) {
        viewModelScope.launch { searchRepository.saveRecentSearch(item) }
    }

    /**
     * Returns without writing when the mode is unchanged. Otherwise it stores the new mode and,
     * only if a result is shown and nothing is loading, suspends until searchState carries that
     * mode, so search() reads it instead of the old value.
     */
    private suspend fun setSearchModeSynchronously(newMode: SearchMode) {
        if (searchState.value?.mode == newMode) return
        val settings = userPreferencesRepository.observeStatus().first().searchSettings
        userPreferencesRepository.syncTokens(settings.copy(mode = newMode))

        if (uiState.result != null && !uiState.isLoading) {
            searchState.first { it?.mode == newMode }
            search()
        }
    }

    /**
     * Same flow as the mode setter, but the scope goes into the document or library field
     * depending on isVersioned.
     */
    private suspend fun setSearchScopeSynchronously(scope: SearchScope) {
        if (searchState.value?.scope == scope) return
        val settings = userPreferencesRepository.observeStatus().first().searchSettings
        userPreferencesRepository.syncTokens(
            if (isVersioned) settings.copy(documentScope = scope)
            else settings.copy(libraryScope = scope),
        )

        if (uiState.result != null && !uiState.isLoading) {
            searchState.first { it?.scope == scope }
            search()
        }
    }

    /**
     * Does nothing when no filters are stored. The ids are set first so details for the restored
     * versions start loading. Because result is still null during the two setter calls, those
     * calls only write settings and never start a search.
     */
    private suspend fun restoreSearchResults() {
        val result = searchRepository.observeFilters().first() ?: return
        selectedIds.value = result.documentIds.map { it.versionId }

        setSearchModeSynchronously(result.searchMode)
        setSearchScopeSynchronously(result.scopeFilter)

        uiState = uiState.copy(
            query = TextFieldValue(result.query),
            result = Result.Success(result.searchResults),
        )
    }

    /**
     * A blank query or a state that is not yet ready ends the search before isSearching is set.
     */
    fun search() {
        viewModelScope.launch {
            if (uiState.query.text.isBlank()) return@launch

            val searchState = searchState.value ?: return@launch
            uiState = uiState.copy(isSearching = true)

            // DOCUMENT selects only the opened version and leaves the ids unchanged when no
            // document and version were passed in; LIBRARY and FAVORITES take the ids from the
            // first emission of their lists.
            when (searchState.scope) {
                SearchScope.DOCUMENT -> {
                    if (documentId != null && versionId != null) {
                        selectedIds.value = listOf(versionId)
                    }
                }
                SearchScope.LIBRARY -> selectedIds.value = documentsRepository.observeDocuments()
                    .first()
                    .map { it.id }
                SearchScope.FAVORITES -> selectedIds.value = documentsRepository.observeAll()
                    .first()
                    .map { it.id }
            }
            // The repository receives the scope together with the opened document and version, not
            // selectedIds; the ids only drive the version details in searchState.
            val searchResults = searchRepository.search(
                uiState.query.text,
                searchState.mode,
                searchState.scope,
                selectedDocumentId = documentId,
                selectedVersionId = versionId,
            )
            uiState = uiState.copy(isSearching = false, result = searchResults)
        }
    }

    private fun wrapSelection(before: String, after: String) {
        val text = uiState.query.text

        val selection = uiState.query.selection
        val start = selection.start
        val end = selection.end

        // With no selection the whole query is wrapped and then trimmed at its ends, so "cat" with
        // "(" and ")" becomes "(cat)".
        val newText = if (start == end) {

            "$before$text$after".trim()
        } else {
            // Otherwise only the selected range is enclosed, so "cat dog" with 4 to 7 selected
            // becomes "cat (dog)".
            text.substring(0 until start) +
                    before +
                    text.substring(start until end) +
                    after +
                    text.substring(end until text.length)
        }
        val newSelectionStart = if (start == end) {
            start + 2
        } else end + 2
        updateQuery(TextFieldValue(newText, TextRange(newSelectionStart, newSelectionStart)))
    }

    private fun insertAtCursor(operator: String) {
        val text = uiState.query.text
        val selection = uiState.query.selection
        val start = selection.start
        val end = selection.end
        // While isLoading is true the operator replaces the selection and the cursor follows it.
        // For example, "ab" with the cursor at 1 and " AND " gives "a AND b" with the cursor at 6.
        // Otherwise the operator is appended and the cursor moves to the end.
        val newText = if (uiState.isLoading) {
            text.substring(0 until start) + operator + text.substring(end until text.length)
        } else {
            text + operator
        }
        val newCursor = if (uiState.isLoading) operator.length + start else newText.length

        updateQuery(TextFieldValue(newText, TextRange(newCursor, newCursor)))
    }
}
