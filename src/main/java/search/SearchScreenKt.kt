/*
 * Builds the search screen from the view model's nullable search state and its directly read
 * uiState. Text input, scope, mode and history actions go to the view model, which updates both.
 * The body shows the history list, a spinner or the result list depending on the uiState flags.
 * Clicking a result opens the reader, shows an info dialog, or sets selectedId, which opens a
 * download confirmation. Closing the screen by the cross button or system back always clears
 * recent items before popping the back stack.
 */
package search

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.search.widget.SearchHistoryList
import app.search.widget.SearchModeSelector
import app.search.widget.SearchResultsList
import app.search.widget.SearchScopeSelector
import app.search.widget.SmartSearchOperatorRow
import de.peltetro.lookup.Screen
import app.model.ExtendedLoadingStatus
import app.reader.paging.PageIndexMapper
import de.peltetro.lookup.ui.main.search.SearchViewModel
import state.SearchResultsState
import app.settings.SearchMode
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.collectState
import de.peltetro.lookup.ui.util.getSizeLabel
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R
import dialogs.ConfirmDialog
import dialogs.rememberInfoDialog
import ui.common.IconButton
import components.ScreenScaffold
import ui.common.SearchTopBar
import ui.text.SearchTextField

@Composable
fun SearchScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: SearchViewModel = hiltViewModel()
) {
    // Nullable until the view model emits, so every read below falls back to null, false or an
    // empty collection.
    val searchState: SearchResultsState? by viewModel.searchState.collectState()

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            SearchTopBar(
                leadingAction = listOf<@Composable () -> Unit>({
                    // Does the same two steps as the BackHandler at the end, so both exits leave
                    // recent items cleared.
                    IconButton(R.drawable.ic_cross) {
                        viewModel.clearRecentItems()
                        navController.popBackStack()
                    }
                }),
                trailingAction = listOf<@Composable () -> Unit>({
                    IconButton(R.drawable.ic_info) {
                        // isVersioned picks which help route opens; the two routes differ only in
                        // their prefix.
                        if (viewModel.isVersioned) navController.navigate("reader/search_help")
                        else navController.navigate("library/search_help")
                    }
                }),
                searchMode = {
                    SearchModeSelector(
                        searchMode = searchState?.mode,
                        onSelectMode = { viewModel.setSearchMode(it) }
                    )
                }
            )
        },
    ) {
        val focusRequester = remember { FocusRequester() }
        val focusManager = LocalFocusManager.current

        // focus the search field when entering the screen without a query to restore
        LaunchedEffect(Unit) {
            // Runs once when this content enters composition, so the field is focused only for a
            // fresh search with nothing to restore.
            if (!viewModel.isRestore && viewModel.query == null) focusRequester.requestFocus()
        }

        val downloadStates by viewModel.previews.collectState()
        // Each of these three flags is only ever set to true, from the result click handler below.
        var showTrialDialog by rememberInfoDialog(stringResource(R.string.search_result_missing_result_page_trial))
        var showNoRightsDialog by rememberInfoDialog(stringResource(R.string.document_no_read_rights))
        var showDownloadingDialog by rememberInfoDialog(stringResource(R.string.document_downloading))

        // A non-null id opens the confirm dialog below; both confirm and dismiss reset it to null,
        // which closes the dialog.
        var selectedId: Long? by remember { mutableStateOf<Long?>(null) }
        val context = LocalContext.current

        // Show confirmation dialog
        selectedId?.let { id ->
            searchState?.previews?.get(id)?.let { version ->
                val downloadSize = version.base.getSizeLabel(context)
                // Shown only while previews still holds the selected id; if that entry disappears,
                // the dialog vanishes without resetting selectedId.
                ConfirmDialog(
                    title = stringResource(R.string.common_info_title),
                    confirmText = if (downloadSize == null) stringResource(R.string.common_download) else stringResource(R.string.common_download) + " (${downloadSize})",
                    dismissText = stringResource(R.string.common_cancel),
                    onConfirm = {
                        DownloadService.start(
                            context,
                            version.documentId,
                            version.id
                        )
                        selectedId = null
                    },
                    onDismiss = { selectedId = null },
                    content = {}
                )
            }
        }

        // Read as a plain property rather than collected, so it updates the UI only if uiState is
        // itself Compose state.
        val uiState = viewModel.uiState
        Column(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
        ) {
            SearchScopeSelector(
                searchScope = searchState?.scope,
                isVersioned = viewModel.isVersioned,
                hasFavorites = searchState?.searchFavorites ?: false,
                onScopeChanged = { viewModel.setSearchScope(it) })
            SearchTextField(
                modifier = Modifier
                    .padding(top = spacing(3), start = spacing(3), end = spacing(3))
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged { viewModel.setLoading(it.isFocused) },
                hint = stringResource(R.string.search_hint),
                value = uiState.query,
                onValueChange = { value -> viewModel.updateQuery(value) },
                onSearch = {
                    focusManager.clearFocus()
                    viewModel.search()
                }
            )
            // The operator row exists only in SMART mode; in any other mode or with no state yet
            // it is not composed.
            if ( searchState?.mode == SearchMode.SMART ) {
                SmartSearchOperatorRow(
                    modifier = Modifier
                        .padding(top = spacing(3))
                        .fillMaxWidth(),
                    onOperatorSelected = { viewModel.handleTextOperation(it) }
                )
            }
            // Reads as isLoading || (result == null && !isSearching). For example, loading=false,
            // result=null, searching=true shows no history, only the spinner below.
            if (uiState.isLoading || uiState.result == null && !uiState.isSearching) {
                SearchHistoryList(
                    modifier = Modifier.padding(top = spacing(3)),
                    items = searchState?.recentItems ?: emptyList(),
                    onItemClick = { item ->
                        focusManager.clearFocus()
                        viewModel.updateQuery(TextFieldValue(text = item.query))
                        viewModel.search()
                    },
                    onItemDelete = { item -> viewModel.deleteRecentItem(item) }
                )
            }
            // The spinner can appear together with history when isLoading and isSearching are both
            // true.
            if (uiState.isSearching) {
                Box(modifier = Modifier
                    .padding(top = spacing(3))
                    .fillMaxWidth(),
                    contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
            }

            // Requires both flags to be false, so results and history never render at once:
            // history needs isLoading or a null result, and either one hides this list.
            uiState.result?.takeIf { !uiState.isSearching && !uiState.isLoading }?.let { results ->
                SearchResultsList(
                    modifier = Modifier.padding(top = spacing(3)),
                    result = results,
                    searchScope = searchState?.scope,
                    versionDataMap = searchState?.unfinishedPageFiles ?: emptyMap(),
                    versionsMap = searchState?.previews ?: emptyMap(),
                    selectedId = viewModel.versionId,
                    selectedPage = viewModel.currentPage,
                    onClick = { result ->
                        val versionId = result.versionId
                        searchState?.previews
                            ?.get(versionId)
                            ?.let { version ->
                                if (!version.base.isAvailable) {
                                    // An unavailable version is rejected before any download state
                                    // is consulted.
                                    showNoRightsDialog = true
                                } else if (downloadStates[versionId] != ExtendedLoadingStatus.NoneStatus && downloadStates[versionId] !is ExtendedLoadingStatus.ErrorStatus) {
                                    // a download still in progress blocks opening the result
                                    if (downloadStates[versionId] != null && downloadStates[versionId] != ExtendedLoadingStatus.LoadedStatus) {
                                        // Any known status other than LoadedStatus counts as still
                                        // downloading. A null status skips this branch and
                                        // proceeds like LoadedStatus.
                                        showDownloadingDialog = true
                                    } else {
                                        // If no page data exists for the version, the click does
                                        // nothing.
                                        searchState?.unfinishedPageFiles?.get(versionId)?.let { documentPages ->
                                            val page = PageIndexMapper.toLocalPageIndex(version, result.pageNumber - 1, documentPages.pages)
                                            if (page >= 0) {
                                                // The reader position is saved before navigating, so
                                                // it is stored before this screen leaves the back
                                                // stack.
                                                viewModel.saveReaderPosition()
                                                navController.navigate(Screen.readerRoute(result.documentId, versionId, page, true)) {
                                                    // Removes everything above the library destination
                                                    // but keeps library itself, so back from the reader
                                                    // returns there.
                                                    popUpTo("library") { inclusive = false }
                                                }
                                            } else {
                                                // A negative mapped index means the page is not in
                                                // the loaded pages, and the trial notice is shown
                                                // instead.
                                                showTrialDialog = true
                                            }
                                        }
                                    }
                                } else {
                                    // offer the download when the version is missing or its download failed
                                    selectedId = versionId
                                }
                            }
                    }
                )
            }

        }
    }

    // Handles system back the same way as the cross button: recent items are cleared first, then
    // the screen pops.
    BackHandler {
        viewModel.clearRecentItems()
        navController.popBackStack()
    }
}
