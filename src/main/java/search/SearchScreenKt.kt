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
import de.peltetro.lookup.domain.model.DownloadState
import app.settings.SearchMode
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.collectState
import de.peltetro.lookup.ui.util.downloadSizeText
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R
import dialogs.ConfirmDialog
import dialogs.rememberInfoDialog
import paging.resolvePageIndex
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
    val searchState: SearchState? by viewModel.searchState.collectState()

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            SearchTopBar(
                leadingAction = listOf<@Composable () -> Unit>({
                    // Closing clears recent items before leaving. The back handler below does the
                    // same and should stay in sync.
                    IconButton(R.drawable.ic_cross) {
                        viewModel.clearRecentItems()
                        navController.popBackStack()
                    }
                }),
                trailingAction = listOf<@Composable () -> Unit>({
                    IconButton(R.drawable.ic_info) {
                        // The help route depends on whether the search is versioned.
                        if (viewModel.isVersioned()) navController.navigate("reader/search_help")
                        else navController.navigate("library/search_help")
                    }
                }),
                searchMode = {
                    SearchModeSelector(
                        searchMode = searchState?.searchMode,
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
            // Runs once when the screen enters composition. Restored or prefilled queries keep the
            // keyboard closed.
            if (!viewModel.isRestore && viewModel.query() == null) focusRequester.requestFocus()
        }

        val downloadStates by viewModel.downloadStates.collectState()
        var showTrialDialog by rememberInfoDialog(stringResource(R.string.search_result_missing_result_page_trial))
        var showNoRightsDialog by rememberInfoDialog(stringResource(R.string.document_no_read_rights))
        var showDownloadingDialog by rememberInfoDialog(stringResource(R.string.document_downloading))

        // A non-null id opens the download confirmation. It is set only when a version is not
        // downloaded or its download failed.
        var selectedId: Long? by remember { mutableStateOf<Long?>(null) }
        val context = LocalContext.current

        // Show confirmation dialog
        selectedId?.let { id ->
            searchState?.previews?.get(id)?.let { version ->
                val downloadSize = downloadSizeText(version, context)
                // The dialog only appears while the selected id still has a preview. Confirming or
                // dismissing resets the id so it closes.
                ConfirmDialog(
                    title = stringResource(R.string.common_info_title),
                    confirmText = if (downloadSize == null) stringResource(R.string.common_download) else stringResource(R.string.common_download) + " (${downloadSize})",
                    dismissText = stringResource(R.string.common_cancel),
                    onConfirm = {
                        DownloadService.start(
                            context,
                            version.id,
                            version.documentId
                        )
                        selectedId = null
                    },
                    onDismiss = { selectedId = null },
                    content = {}
                )
            }
        }

        val uiState = viewModel.uiState
        Column(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
        ) {
            SearchScopeSelector(
                searchScope = searchState?.searchScope,
                isRestoring = uiState.isRestoring,
                isVersioned = searchState?.hasVersions ?: false,
                onScopeChanged = { viewModel.setSearchScope(it) })
            SearchTextField(
                modifier = Modifier
                    .padding(top = spacing(3), start = spacing(3), end = spacing(3))
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged { viewModel.onSearchFocusChanged(it.isFocused) },
                hint = stringResource(R.string.search_hint),
                value = uiState.query,
                onValueChange = { value -> viewModel.setSearchQuery(value) },
                onSearch = { viewModel.search() }
            )
            // The operator row is only offered in SMART mode, and a null state hides it.
            if ( searchState?.searchMode == SearchMode.SMART ) {
                SmartSearchOperatorRow(
                    modifier = Modifier
                        .padding(top = spacing(3))
                        .fillMaxWidth(),
                    onOperatorSelected = { viewModel.applySmartSearchOperator(it) }
                )
            }
            // && binds tighter than ||. History shows when it is requested, or when there are no
            // results and nothing is loading. This is the idle state before the first search.
            if (uiState.isShowingHistory || uiState.results == null && !uiState.isLoading) {
                // Choosing a history item drops focus first, so the search runs with the history
                // view no longer requested by focus.
                SearchHistoryList(
                    modifier = Modifier.padding(top = spacing(3)),
                    items = searchState?.recentItems ?: emptyList(),
                    onItemSelected = { item ->
                        focusManager.clearFocus()
                        viewModel.setSearchQuery(TextFieldValue(text = item.query))
                        viewModel.search()
                    },
                    onItemDeleted = { item -> viewModel.deleteRecentItem(item) }
                )
            }
            if (uiState.isLoading) {
                Box(modifier = Modifier
                    .padding(top = spacing(3))
                    .fillMaxWidth(),
                    contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
            }

            // Results are hidden while loading or while history is shown, so results and history
            // never render together.
            uiState.results?.takeIf { !uiState.isLoading && !uiState.isShowingHistory }?.let { results ->
                SearchResultsList(
                    modifier = Modifier.padding(top = spacing(3)),
                    results = results,
                    scope = searchState?.searchScope,
                    previews = searchState?.previews ?: emptyMap(),
                    pages = searchState?.pages ?: emptyMap(),
                    versionId = viewModel.versionId,
                    currentPage = viewModel.currentPage,
                    onResultClicked = { result ->
                        val versionId = result.id
                        searchState?.previews
                            ?.get(versionId)
                            ?.let { version ->
                                if (!version.document.hasReadRights) {
                                    showNoRightsDialog = true
                                } else if (downloadStates[versionId] != DownloadState.NotDownloaded && downloadStates[versionId] !is DownloadState.Failed) {
                                    // a download still in progress blocks opening the result
                                    if (downloadStates[versionId] != null && downloadStates[versionId] != DownloadState.Downloaded) {
                                        showDownloadingDialog = true
                                    } else {
                                        // If no pages are loaded for this version yet, the click
                                        // does nothing.
                                        searchState?.pages?.get(versionId)?.let { documentPages ->
                                            val page = resolvePageIndex(version, result.page - 1, documentPages.pages)
                                            // A negative index means the page cannot be resolved
                                            // for this version, which is reported as a trial
                                            // limitation.
                                            if (page >= 0) {
                                                // Notify the view model before navigating, while
                                                // this screen is still current.
                                                viewModel.onResultOpened()
                                                navController.navigate(Screen.readerRoute(result.documentId, versionId, page, true)) {
                                                    // Screens above "library" are removed but "library"
                                                    // stays on the stack, so back from the reader skips
                                                    // this search screen.
                                                    popUpTo("library") { inclusive = false }
                                                }
                                            } else {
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

    // System back mirrors the close button: clear recent items, then pop.
    BackHandler {
        viewModel.clearRecentItems()
        navController.popBackStack()
    }
}
