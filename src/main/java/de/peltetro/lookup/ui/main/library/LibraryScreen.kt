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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.unwrapState
import de.peltetro.physician.R
import app.library.LibraryItem
import de.peltetro.lookup.app.library.isProtected
import app.settings.LibraryView
import de.peltetro.lookup.ui.components.EmptyText
import de.peltetro.lookup.ui.components.IconToggle
import components.LoadingIndicator
import de.peltetro.lookup.ui.components.NotificationPermission
import components.ScreenScaffold
import de.peltetro.lookup.ui.components.Toolbar
import de.peltetro.lookup.ui.dialogs.EmptyLibraryDialog
import dialogs.ErrorDialog
import app.library.grid.DownloadBar
import app.library.grid.LibraryGridLayout
import app.library.grid.LibraryListLayout
import de.peltetro.lookup.ui.search.SearchInput

@Composable
fun LibraryScreen(
    modifier: Modifier = Modifier,
    viewModel: LibraryViewModel = viewModel(),
    navController: NavController
) {
    val state by viewModel.state.unwrapState()

    // null until the content reported its first scroll offset
    var isScrolled by remember { mutableStateOf<Boolean?>(null) }

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            Column {
                Toolbar(
                    title = stringResource(R.string.title_library),
                    actions = listOf(
                        {
                            IconToggle(
                                resId = R.drawable.ic_tune,
                                selected = state.library.isFilterActive,
                                onClick = { navController.navigate("library/filters") }
                            )
                        },
                        {
                            IconToggle(
                                resId = R.drawable.ic_label,
                                selected = state.library.isCategoryFilterActive,
                                onClick = { navController.navigate("library/filters/categories") }
                            )
                        },
                        {
                            IconToggle(
                                resId = R.drawable.ic_search,
                                onClick = { navController.navigate("library/search") }
                            )
                        }
                    ),
                    trailingActions = listOf {
                        ToggleLibraryViewWidget(state.libraryView, viewModel)
                    }
                )

                if (state.library.count > 0) {
                    // The search input stays hidden until the content reports its first scroll
                    // offset. After that it hides on scroll, but a non-empty query keeps it
                    // visible so the typed text is not lost from view.
                    isScrolled?.let { scrolled ->
                        AnimatedVisibility(visible = !scrolled || state.searchQuery.isNotEmpty()) {
                            SearchInput(
                                Modifier
                                    .background(colorResource(R.color.toolbar_color))
                                    .padding(
                                        start = dimensionResource(R.dimen.library_search_input_horizontal_padding),
                                        end = dimensionResource(R.dimen.library_search_input_horizontal_padding),
                                        bottom = dimensionResource(R.dimen.space_medium)
                                    )
                                    .fillMaxWidth(),
                                stringResource(R.string.library_search_placeholder),
                                state.searchQuery,
                                onValueChange = viewModel::onSearchQueryChanged
                            )
                        }
                    }
                }
            }
        }
    ) {
        if (state.filter != LibraryFilter.Initial) {
            ContentWidget(
                modifier = Modifier.fillMaxSize(),
                libraryViewModel = viewModel,
                filter = state.filter,
                isFiltered = state.isFiltered,
                items = state.library.items ?: return@ScreenScaffold,
                libraryView = state.libraryView,
                navController = navController,
                onScrollOffset = { isScrolled = it },
                selectionMode = state.selectionMode
            )
        }

        // The && binds tighter than ||, so this reads (loading and still empty) or still Initial.
        // A load over an already filled library shows only the pull-refresh indicator, not this
        // overlay.
        if (state.filter != LibraryFilter.None && state.library.count == 0 || state.filter == LibraryFilter.Initial) {
            LoadingIndicator(modifier = Modifier.background(MaterialTheme.colors.background))
        }

        when (val dialog = state.dialog) {
            is LibraryDialog.Error -> ErrorDialog(message = errorMessage(dialog.error)) {
                viewModel.dismissDialog()
            }

            // The Empty dialog stays in state but is drawn only while the library has no items, so
            // it vanishes on its own once items arrive.
            LibraryDialog.Empty -> if (state.library.count == 0) {
                EmptyLibraryDialog {
                    viewModel.dismissDialog()
                    // Dismiss first, then request a fresh load, so the dialog is cleared before
                    // the reload can report a new one.
                    viewModel.loadFilter(LibraryFilter.Reload)
                }
            }

            null -> {}
        }
    }

    // Reload when screen is visible, stop updates when screen is invisible
    OnLifecycleEvent { _, event ->
        when (event) {
            // This runs on every return to the foreground, not just the first start.
            // setActive(true) comes after the loads are requested and is paired with
            // setActive(false) on ON_STOP.
            Lifecycle.Event.ON_START -> {
                viewModel.refresh()
                viewModel.reload()
                viewModel.loadLibrary()
                viewModel.setActive(true)
            }

            Lifecycle.Event.ON_STOP -> viewModel.setActive(false)
            else -> {}
        }
    }

    val pendingFilter = state.pendingFilter
    // Keyed on the pending filter, so a load starts only when that value changes. Setting the same
    // filter again does not start another load, and None never does.
    LaunchedEffect(pendingFilter) {
        if (pendingFilter != LibraryFilter.None) {
            viewModel.loadFilter(pendingFilter)
        }
    }

    // POST_NOTIFICATIONS is a runtime permission only from API 33. The result is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        NotificationPermission(
            Manifest.permission.POST_NOTIFICATIONS,
            onPermissionResult = {})
    }

    viewModel.errors.unwrapState()
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ContentWidget(
    modifier: Modifier = Modifier,
    libraryViewModel: LibraryViewModel,
    filter: LibraryFilter,
    isFiltered: Boolean,
    items: List<LibraryItem>,
    libraryView: LibraryView,
    navController: NavController,
    onScrollOffset: (Boolean) -> Unit,
    selectionMode: Boolean,
) {
    // context
    val context = LocalContext.current

    // Refreshing reflects any load in progress, including Initial and Reload, not only ones
    // started by pulling.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = filter != LibraryFilter.None,
        onRefresh = { libraryViewModel.loadFilter(LibraryFilter.Refresh) }
    )

    Box(
        modifier = modifier.pullRefresh(pullRefreshState, filter == LibraryFilter.None),
    ) {
        // empty
        if (items.isEmpty() && filter == LibraryFilter.None) {
            EmptyText(
                stringResource(if (isFiltered) R.string.library_filter_empty else R.string.library_empty)
            )
        }

        // Remembered per selectionMode so the layouts get a stable lambda. Protected items are
        // never selectable.
        val isSelectable: (LibraryItem) -> Boolean = remember(selectionMode) {
            { item -> selectionMode && !item.isProtected }
        }

        // actions
        val openLibraryItem: (item: LibraryItem) -> Unit =
            {
                navController.navigate(
                    MainTab.Routes.libraryRoute(
                        documentId = it.document.id,
                        versionId = it.versions.first().id
                    )
                )
            }

        val downloadItem: (item: LibraryItem) -> Unit =
            {
                DownloadService.start(context, it.document.id, it.latestVersion.id)
            }

        val purchaseItem: (item: LibraryItem) -> Unit =
            {
                navController.navigate(route = MainTab.Routes.purchaseRoute(it.latestVersion.id))
            }

        val markItem: (item: LibraryItem) -> Unit =
            { libraryViewModel.markItem(it) }

        val selectItem: (item: LibraryItem) -> Unit =
            { libraryViewModel.selectItem(it) }

        // Items without a ready version open the detail screen instead of the reader.
        val openReaderItem: (item: LibraryItem) -> Unit =
            {
                it.latestReadyVersion?.let { version ->
                    navController.navigate(
                        MainTab.Routes.readerRoute(
                            documentId = it.document.id,
                            versionId = version.id
                        )
                    )
                } ?: navigateToLibraryDetail(navController, it)
            }

        val openLibraryDetail: (item: LibraryItem) -> Unit =
            { navigateToLibraryDetail(navController, it) }

        // The download bar sits inside the Crossfade, so it fades along with the list/grid switch.
        Crossfade(targetState = libraryView, label = "library view") { state ->
            Column {
                when (state) {
                    LibraryView.LIST -> LibraryListLayout(
                        Modifier.weight(1f).fillMaxSize(),
                        items,
                        isSelectable,
                        openLibraryItem,
                        downloadItem,
                        purchaseItem,
                        markItem,
                        selectItem,
                        openReaderItem,
                        openLibraryDetail,
                        { onScrollOffset(it) }
                    )

                    LibraryView.GRID -> LibraryGridLayout(
                        Modifier.weight(1f).fillMaxSize(),
                        items,
                        isSelectable,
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
                // The bar appears only when there is a preferred download. first is the version
                // and second carries its progress.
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

        // Placed last in the Box so the indicator draws above the content.
        PullRefreshIndicator(
            refreshing = filter != LibraryFilter.None,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

@Composable
fun ToggleLibraryViewWidget(
    currentView: LibraryView,
    viewModel: LibraryViewModel
) {
    // The icon offers the other view: LIST shows the grid icon and GRID shows the list icon. Any
    // other view gets no toggle.
    when (currentView) {
        LibraryView.LIST -> IconToggle(
            resId = R.drawable.ic_grid,
            onClick = { viewModel.setView(LibraryView.GRID) }
        )

        LibraryView.GRID -> IconToggle(
            resId = R.drawable.ic_list,
            onClick = { viewModel.setView(LibraryView.LIST) }
        )

        else -> {}
    }
}

private fun navigateToLibraryDetail(navController: NavController, item: LibraryItem) {
    navController.navigate(
        MainTab.Routes.libraryDetailsRoute(
            item.document.id,
            if (item.multipleVersions) item.latestVersion.id else -1L
        )
    )
}
