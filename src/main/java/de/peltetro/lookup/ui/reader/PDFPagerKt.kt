/*
 * Shows the pages of a PDF in a horizontal pager for a reader screen whose state is already
 * loaded. It keeps local flags for busy, active selection, open overlay and tool mode, and
 * combines them into one swipe permission that it reports through a callback. Each page reports
 * changes to those flags, but only the page whose id matches the tracked current page id may
 * change them. A snapshot flow reports page changes and refreshes that id. Each page gets a view
 * model built by an assisted factory from the activity's Hilt entry point, and a tracker reports
 * reading statistics on page and lifecycle changes.
 */
package de.peltetro.lookup.ui.reader

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import dagger.hilt.android.EntryPointAccessors
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import app.pdf.annotation.DrawingState
import kotlinx.coroutines.flow.distinctUntilChanged
import app.model.PageLink
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.FolderData
import app.model.PageInfo
import app.reader.page.PDFPage
import app.reader.page.PdfViewModel
import app.reader.annotation.ReadingStatisticsController
import app.reader.annotation.SearchResultsState
import app.reader.annotation.ToolMode
import androidx.navigation.NavController

@Suppress("ParamsComparedByRef")
@Composable
fun PDFPager(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: ReaderViewModel,
    state: PagerState,
    gaState: ToolMode,
    searchResultsState: SearchResultsState,
    userScrollEnabled: Boolean,
    initPage: Int,
    showAnnotations: Boolean,
    onPagerScrollEnabledChanged: (Boolean) -> Unit,
    onAddImage: (String) -> Unit,
    onPageChanged: (Int) -> Unit,
    onTap: () -> Unit,
    onDrawingIsEmptyStateChanged: (Boolean) -> Unit,
    onDrawingLineAdded: (DrawingState) -> Unit,
    onScrollToPage: (Int) -> Unit,
) {
    // The cast throws if the reader state is anything other than Success, so this composable may
    // only run after loading has succeeded.
    val readerState = viewModel.state as ReaderState.Success
    val pagerIsBusy = remember { mutableStateOf(false) }
    val selectionIsActive = remember { mutableStateOf(false) }
    val floatingComponentIsOpen = remember { mutableStateOf(false) }
    // Unkeyed remember reads the pager's page only on first composition. After that, only the
    // page-change collector below updates it.
    val pageId = remember {
        mutableLongStateOf(
            readerState.version.pages[state.currentPage].id,
        )
    }
    // remember keeps only the first gaState, so later values arrive through the effect further
    // down.
    val gaStateInScroll = remember { mutableStateOf<ToolMode>(gaState) }

    // Swiping is allowed only when every condition holds. For example, any tool mode other than
    // DefaultMode, or an open search result list, makes this false.
    val userCanScroll =
        gaStateInScroll.getToolMode() == ToolMode.DefaultMode &&
            !selectionIsActive.isSelectionActive() &&
            !pagerIsBusy.isPagerBusy() &&
            !floatingComponentIsOpen.isOverlayVisible() && !searchResultsState.isEnabled

    // Keyed on the boolean, so the callback fires once on first composition and then only when the
    // combined value flips.
    LaunchedEffect(userCanScroll) {
        onPagerScrollEnabledChanged(userCanScroll)
    }

    LaunchedEffect(state) {
        // distinctUntilChanged drops repeated emissions of the same index, so onPageChanged runs
        // once per real page change.
        snapshotFlow { state.currentPage }
            .distinctUntilChanged()
            .collect { page ->
                onPageChanged(page)
                // The index must lie within version.pages, or the lookup throws.
                pageId.setPageId(readerState.version.pages[state.currentPage].id)
            }
    }

    LaunchedEffect(initPage) {
        // This also runs on first composition, so the pager starts at initPage and jumps again
        // whenever the parameter changes.
        state.scrollToPage(initPage)
    }

    // keep the local copy of gaState in sync with the parameter
    LaunchedEffect(gaState) {
        gaStateInScroll.setGaStateValue(gaState)
    }

    // Statistics follow initPage, not the page the pager is showing.
    PageReadingTracker(
        readingStatisticsController = viewModel.statisticsActions,
        page = initPage,
    )

    HorizontalPager(
        state = state,
        modifier = modifier,
        userScrollEnabled = userScrollEnabled,
    ) { index ->
        val currentCanvasId = readerState.version.pages[index].id

        val pageModifier =
            Modifier
                .fillMaxSize()

        // A page without an entry yields null here, which becomes an empty list in the view model
        // call.
        val links = readerState.links[index]
        val pdfPageViewModel = pdfPageViewModel(
            document = readerState.document,
            documentVersion = readerState.version,
            versionData = readerState.versionData,
            page = index,
            links = links ?: emptyList(),
            totalPageInfo = readerState.pages,
        )

        PDFPage(
            modifier = pageModifier,
            navController = navController,
            pdfPageViewModel = pdfPageViewModel,
            readerViewModel = viewModel,
            gaState = gaState,
            searchResultsState = searchResultsState,
            showAnnotations = showAnnotations,
            currentPage = initPage,
            renderAnnotations = readerState.showAnnotations,
            onTap = onTap,
            onPagerIsBusyChange = {
                if (pageId.getPageId() == currentCanvasId) {
                    // The pager also composes neighbouring pages. The id check ignores their
                    // reports, so if pages 4, 5 and 6 are composed and 5 is current, a busy report
                    // from page 6 cannot block swiping.
                    pagerIsBusy.setPagerBusy(it)
                }
            },
            onSelectionIsActiveChange = {
                if (pageId.getPageId() == currentCanvasId) {
                    selectionIsActive.setSelectionActive(it)
                }
            },
            onFloatingComponentShownChange = {
                if (pageId.getPageId() == currentCanvasId) {
                    floatingComponentIsOpen.setOverlayVisible(it)
                }
            },
            onScrollToPage = onScrollToPage,
            onAddImage = onAddImage,
            onDrawingIsEmptyStateChanged = onDrawingIsEmptyStateChanged,
            onDrawingLineAdded = onDrawingLineAdded,
        )
    }
}

/**
 * Each accessor below only reads or writes the value of the state it is called on and adds no
 * checks.
 */
private fun MutableState<Boolean>.isSelectionActive() = value

private fun MutableState<Boolean>.setSelectionActive(newValue: Boolean) {
    value = newValue
}

private fun MutableState<Boolean>.isOverlayVisible() = value

private fun MutableState<Boolean>.setOverlayVisible(newValue: Boolean) {
    value = newValue
}

private fun MutableState<Boolean>.isPagerBusy() = value

private fun MutableLongState.getPageId() = longValue

private fun MutableLongState.setPageId(newValue: Long) {
    longValue = newValue
}

private fun MutableState<ToolMode>.getToolMode() = value

private fun MutableState<ToolMode>.setGaStateValue(newValue: ToolMode) {
    value = newValue
}

private fun MutableState<Boolean>.setPagerBusy(newValue: Boolean) {
    value = newValue
}

@Composable
fun PageReadingTracker(
    readingStatisticsController: ReadingStatisticsController,
    page: Int,
) {
    // Reports the page on first composition and again each time the page changes.
    LaunchedEffect(page) {
        readingStatisticsController.onPageChanged(page)
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            // Reporting the page again on start resumes counting after the screen returns to the
            // foreground. ON_STOP ends it.
            Lifecycle.Event.ON_START -> {
                readingStatisticsController.onPageChanged(page)
            }

            Lifecycle.Event.ON_STOP -> {
                readingStatisticsController.stopReading()
            }

            else -> {
                // Other lifecycle events leave the statistics untouched.
                Unit
            }
        }
    }
}

@Composable
fun pdfPageViewModel(
    document: DocumentLinkData,
    documentVersion: DocumentVersionExtended,
    versionData: FolderData,
    page: Int,
    links: List<PageLink>,
    totalPageInfo: List<PageInfo>,
): PdfViewModel {
    // The cast throws if the composition's context is not an Activity.
    val activity = LocalContext.current as Activity

    // the assisted factory is obtained from the activity's Hilt entry point
    val pdfViewModelFactory = EntryPointAccessors.fromActivity(
        activity,
        MainActivity.MainActivityEntryPoint::class.java,
    ).pdfViewModelFactory()
    // The key joins version id, page id and index. For example, version 7, page id 42 and index 3
    // give "7, 42, 3", so each page of each version gets its own instance.
    val key = "${documentVersion.id}, ${documentVersion.pages[page].id}, $page"

    // viewModel returns the instance already stored under this key, and the factory runs only when
    // none exists. Arguments passed on later calls therefore do not reach an existing instance.
    return viewModel(
        key = key,
        factory = PdfViewModel.provideFactory(
            pdfViewModelFactory,
            document,
            documentVersion,
            versionData,
            page,
            links,
            totalPageInfo,
        ),
    )
}
