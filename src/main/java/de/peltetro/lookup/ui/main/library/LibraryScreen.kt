/*
 * Renders the library tab in Compose: a top bar with filter, category, search and view toggles, an
 * inline search field, the item list or grid with pull-to-refresh, a loading overlay and sync
 * error dialogs. LibraryScreen reads one UI state from LibraryViewModel and passes parts of it to
 * each of these pieces. User actions go back as view model calls or NavController routes. Syncing
 * follows the lifecycle: ON_START and ON_STOP switch setSyncRequested, and a LaunchedEffect starts
 * syncLibrary whenever state.requestedSyncType changes to a value other than Idle. ContentWidget
 * turns each item action into a navigation, a service start or a view model call.
 */
package de.peltetro.lookup.ui.main.library

import android.Manifest
import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.unwrapState
import de.peltetro.physician.R
import app.library.LibraryItem
import app.library.isLoaded
import app.settings.LibraryView
import de.peltetro.lookup.ui.components.EmptyText
import de.peltetro.lookup.ui.components.IconToggle
import components.LoadingIndicator
import de.peltetro.lookup.ui.components.NotificationPermission
import components.ScreenScaffold
import components.TopBar
import de.peltetro.lookup.ui.dialogs.EmptyLibraryDialog
import dialogs.ErrorDialog
import app.library.grid.DownloadBar
import app.library.grid.LibraryGridLayout
import app.library.grid.LibraryListLayout
import ui.text.SearchTextField

@Composable
fun LibraryScreen(
    modifier: Modifier = Modifier,
    viewModel: LibraryViewModel = hiltViewModel(),
    navController: NavController
) {
    // Every branch below reads this one state value, so the top bar, content, overlay and dialogs
    // in a single composition all see the same snapshot.
    val state by viewModel.uiState.unwrapState()

    // null until the content reported its first scroll offset
    var isScrolled by remember { mutableStateOf<Boolean?>(null) }

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            Column {
                // The three actions open separate filter and search routes, and the view toggle
                // goes in actionIcons on its own.
                TopBar(
                    title = stringResource(R.string.title_library),
                    actions = listOf<@Composable () -> Unit>(
                        {
                            // Highlighted while the common filters are active, so the user can
                            // tell the shown list is narrowed.
                            IconToggle(
                                resId = R.drawable.ic_tune,
                                contentDescription = stringResource(R.string.library_filters_title),
                                selected = state.itemsState.isCommonFiltersActive,
                                onClick = { navController.navigate("library/filters") }
                            )
                        },
                        {
                            // Highlighted on its own flag, so category filtering is shown apart
                            // from the common filters.
                            IconToggle(
                                resId = R.drawable.ic_label,
                                contentDescription = stringResource(R.string.library_categories_filter_title),
                                selected = state.itemsState.isCategoriesFiltersActive,
                                onClick = { navController.navigate("library/filters/categories") }
                            )
                        },
                        {
                            // Has no selected state and opens the full search route, which is
                            // separate from the inline field below.
                            IconToggle(
                                resId = R.drawable.ic_search,
                                contentDescription = stringResource(R.string.library_search_placeholder),
                                onClick = { navController.navigate("library/search") }
                            )
                        }
                    ),
                    actionIcons = listOf<@Composable () -> Unit>({
                        // Shows the icon of the view the user would switch to, not the current
                        // one.
                        ToggleLibraryViewWidget(state.libraryView, viewModel)
                    })
                )

                // Uses the total count rather than the filtered list, so the field stays available
                // when a filter or query matches nothing.
                if (state.itemsState.totalItemsCount > 0) {
                    // Until the content reports its first offset the field is not composed at all.
                    // After that it stays visible at the top of the list, or whenever a query is
                    // typed, even while scrolled.
                    isScrolled?.let { scrolled ->
                        AnimatedVisibility(visible = !scrolled || state.query.isNotEmpty()) {
                            // Each keystroke goes to setQuery, and the shown text comes back only
                            // through state.query.
                            SearchTextField(
                                modifier = Modifier
                                    .background(colorResource(R.color.toolbar_color))
                                    .padding(
                                        start = dimensionResource(R.dimen.library_search_input_horizontal_padding),
                                        end = dimensionResource(R.dimen.library_search_input_horizontal_padding),
                                        bottom = dimensionResource(R.dimen.space_medium)
                                    )
                                    .fillMaxWidth(),
                                hint = stringResource(R.string.library_search_placeholder),
                                value = state.query,
                                onValueChange = viewModel::setQuery
                            )
                        }
                    }
                }
            }
        }
    ) {
        // Until the first list arrives only the loading overlay below shows.
        val items = state.itemsState.filteredItems
        if (items != null) {
            // Receives the whole view model, because the content calls sync, favorite and delete
            // on it and reads its download state. state.loading drives the cover placeholders.
            ContentWidget(
                modifier = Modifier.fillMaxSize(),
                libraryViewModel = viewModel,
                syncType = state.syncType,
                isFiltered = state.itemsState.isFiltering,
                items = items,
                libraryView = state.libraryView,
                navController = navController,
                onScrollOffset = { isScrolled = it },
                coversLoading = state.loading
            )
        }

        // The && binds tighter than ||, so this reads (syncing and still empty) or no list yet.
        // A sync over an already filled library shows only the pull-refresh indicator, not this
        // overlay.
        if (state.syncType != SyncType.Idle && state.itemsState.totalItemsCount == 0 || items == null) {
            // The background colour makes the overlay cover anything drawn beneath it.
            LoadingIndicator(modifier = Modifier.background(MaterialTheme.colors.background))
        }

        // An API error is shown whatever the item count, while a failed sync is shown only for an
        // empty library.
        when (val error = state.syncError) {
            is SyncError.Api -> ErrorDialog(message = errorMessage(error.error)) {
                // Clearing the error sets syncError to null, which removes the dialog on the next
                // recomposition.
                viewModel.clearSyncError()
            }

            // A failed sync stays in state but its dialog is drawn only while the library has no
            // items, so it vanishes on its own once items arrive.
            SyncError.Failed -> if (state.itemsState.totalItemsCount == 0) {
                EmptyLibraryDialog {
                    viewModel.clearSyncError()
                    // Dismiss first, then request a fresh sync, so the dialog is cleared before
                    // the sync can report a new one.
                    viewModel.syncLibrary(SyncType.Full)
                }
            }

            // With no error, no dialog is drawn.
            null -> {}
        }
    }

    // Reload when screen is visible, stop updates when screen is invisible
    OnLifecycleEvent { _, event ->
        when (event) {
            // This runs on every return to the foreground, not just the first start.
            // setSyncRequested(true) comes after the checks are started and is paired with
            // setSyncRequested(false) on ON_STOP.
            Lifecycle.Event.ON_START -> {
                // These three calls run on every ON_START, before sync is requested.
                viewModel.updateCurrentTime()
                viewModel.syncLegalDocuments()
                viewModel.updateSocialNetworksInfo()
                viewModel.setSyncRequested(true)
            }

            // Withdraws the sync request while the screen is not visible.
            Lifecycle.Event.ON_STOP -> viewModel.setSyncRequested(false)
            else -> {}
        }
    }

    val requestedSyncType = state.requestedSyncType
    // Keyed on the requested sync, so a sync starts only when that value changes. Asking for the
    // same sync again does not start another, and Idle never does.
    LaunchedEffect(requestedSyncType) {
        // syncLibrary receives exactly the requested type, for example Full.
        if (requestedSyncType != SyncType.Idle) {
            viewModel.syncLibrary(requestedSyncType)
        }
    }

    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
    // skip the request, and the result is ignored either way.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        NotificationPermission(
            Manifest.permission.POST_NOTIFICATIONS,
            onPermissionResult = {})
    }
}

/**
 * Draws the items as a list or grid inside a pull-to-refresh box, with an empty-state text, a
 * download bar and a top-centred refresh indicator. It builds one action lambda per item gesture
 * and passes the same set to whichever layout is active.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ContentWidget(
    modifier: Modifier = Modifier,
    libraryViewModel: LibraryViewModel,
    syncType: SyncType,
    isFiltered: Boolean,
    items: List<LibraryItem>,
    libraryView: LibraryView,
    navController: NavController,
    onScrollOffset: (Boolean) -> Unit,
    coversLoading: Boolean,
) {
    // context
    val context = LocalContext.current

    // Refreshing reflects any sync in progress, not only ones started by pulling.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = syncType != SyncType.Idle,
        onRefresh = { libraryViewModel.syncLibrary(SyncType.Full) }
    )

    // Pulling is enabled only when idle, so a pull during a running sync does not start a second
    // one.
    Box(
        modifier = modifier.pullRefresh(pullRefreshState, syncType == SyncType.Idle),
    ) {
        // empty
        if (items.isEmpty() && syncType == SyncType.Idle) {
            // Shown only when idle, so an empty list during a sync shows no empty text. The text
            // tells a filtered-out list apart from a truly empty library.
            EmptyText(
                stringResource(if (isFiltered) R.string.library_filter_empty else R.string.library_empty)
            )
        }

        // Remembered per coversLoading so the layouts get a stable lambda. A cover shows as
        // loading while the covers are being fetched and its own is not there yet.
        val isCoverLoading: (LibraryItem) -> Boolean = remember(coversLoading) {
            { item -> coversLoading && !item.isLoaded }
        }

        // actions
        val openLibraryItem: (item: LibraryItem) -> Unit =
            {
                navController.navigate(
                    MainTab.Routes.libraryVersionsListRoute(
                        it.document.id,
                        it.versions.first().id
                    )
                )
            }

        // Starts the download service with the document id and the latest version id, using the
        // composition's Context.
        val downloadItem: (item: LibraryItem) -> Unit =
            {
                DownloadService.start(context, it.document.id, it.latestVersion.id)
            }

        // Purchasing always targets the latest version, not the first listed one.
        val purchaseItem: (item: LibraryItem) -> Unit =
            {
                navController.navigate(route = MainTab.Routes.purchaseRoute(it.latestVersion.id))
            }

        // Toggling goes through the view model, and the new state arrives through the items list.
        val markItem: (item: LibraryItem) -> Unit =
            { libraryViewModel.toggleFavorite(it) }

        // selectItem hands the item to deleteLibraryItem.
        val selectItem: (item: LibraryItem) -> Unit =
            { libraryViewModel.deleteLibraryItem(it) }

        // If a ready version exists, the reader opens on it. Otherwise the let yields null and the
        // elvis falls back to the detail route, so a tap always navigates somewhere.
        val openReaderItem: (item: LibraryItem) -> Unit =
            {
                it.latestReadyVersion?.let { version ->
                    navController.navigate(
                        MainTab.Routes.readerWithOptionsRoute(
                            documentId = it.document.id,
                            versionId = version.id
                        )
                    )
                } ?: navigateToLibraryDetail(navController, it)
            }

        // Shares navigateToLibraryDetail with the reader fallback, so both pick the same version
        // id.
        val openLibraryDetail: (item: LibraryItem) -> Unit =
            { navigateToLibraryDetail(navController, it) }

        // Uses the Crossfade target passed in, not libraryView, so during the fade each side keeps
        // drawing its own layout.
        Crossfade(targetState = libraryView, label = "library view") { state ->
            Column {
                when (state) {
                    // The list and grid take the same arguments in the same order, so switching
                    // views keeps every item action unchanged.
                    LibraryView.LIST -> LibraryListLayout(
                        Modifier.weight(1f).fillMaxSize(),
                        items,
                        isCoverLoading,
                        openLibraryItem,
                        downloadItem,
                        purchaseItem,
                        markItem,
                        selectItem,
                        openReaderItem,
                        openLibraryDetail,
                        { onScrollOffset(it) }
                    )

                    // The scroll flag from either layout goes to onScrollOffset, which controls
                    // the search field in the top bar.
                    LibraryView.GRID -> LibraryGridLayout(
                        Modifier.weight(1f).fillMaxSize(),
                        items,
                        isCoverLoading,
                        openLibraryItem,
                        downloadItem,
                        purchaseItem,
                        markItem,
                        selectItem,
                        openReaderItem,
                        openLibraryDetail,
                        { onScrollOffset(it) }
                    )
                }

                // download bar
                val downloads by libraryViewModel.downloadState.unwrapState()
                // The bar appears only while a preferred download exists. The pair's first value
                // is the version shown and its second carries the progress, while activeCount
                // gives the number of running downloads.
                downloads.preferredVersion?.let { dl ->
                    DownloadBar(
                        version = dl.first,
                        progress = dl.second.progress,
                        count = downloads.activeCount,
                        onClick = { navController.navigate("library/downloads") }
                    )
                }
            }
        }

        // Drawn last in the Box, so it sits on top of the content at the top centre.
        PullRefreshIndicator(
            refreshing = syncType != SyncType.Idle,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

/**
 * Shows one toggle whose icon and click target are the opposite of currentView. Any LibraryView
 * value other than LIST or GRID draws nothing.
 */
@Composable
fun ToggleLibraryViewWidget(
    currentView: LibraryView,
    viewModel: LibraryViewModel
) {
    when (currentView) {
        LibraryView.LIST -> IconToggle(
            resId = R.drawable.ic_grid,
            contentDescription = stringResource(R.string.library_show_grid),
            onClick = { viewModel.setLibraryView(LibraryView.GRID) }
        )

        LibraryView.GRID -> IconToggle(
            resId = R.drawable.ic_list,
            contentDescription = stringResource(R.string.library_show_list),
            onClick = { viewModel.setLibraryView(LibraryView.LIST) }
        )

        else -> {}
    }
}

/**
 * Picks the version id for the detail route. An item with several versions, or a standalone one,
 * passes latestVersion.id, while a single-version, non-standalone item passes -1L. For example,
 * two versions give the latest id, and one version that is not standalone gives -1.
 */
private fun navigateToLibraryDetail(navController: NavController, item: LibraryItem) {
    navController.navigate(
        MainTab.Routes.libraryDetailsRoute(
            item.document.id,
            if (item.hasMultipleVersions || item.isStandalone) item.latestVersion.id else -1L
        )
    )
}
