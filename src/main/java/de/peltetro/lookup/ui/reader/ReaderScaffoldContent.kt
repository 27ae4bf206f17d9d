/*
 * Composes the reader screen: it keeps the current page in saveable state, builds that page's PDF
 * view model and a pager, and hands everything with callbacks to MainContent. A currentPage value
 * from the back-stack entry scrolls the pager, and back presses go through BackPressHandler.
 */
package de.peltetro.lookup.ui.reader

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

import app.reader.annotation.SearchResultsState

/**
 * Responsibility: Build and render the reader scaffold content.
 */
internal class ReaderScaffoldContent(
    private val success: ReaderState.Success,
    private val navEntry: NavHostController,
    private val viewModel: ReaderViewModel,
    private val searchText: MutableState<String?>,
    private val flag: MutableTransitionState<Boolean>,
    private val scope: CoroutineScope,
    private val searchState: State<SearchResultsState>,
    private val sheetState: ModalBottomSheetState,
    private val onBackPress: () -> Unit
) {
    @Composable
    operator fun invoke(p1: ColumnScope) {
        renderScreen(p1)
    }

    @Composable
    fun renderScreen(content: ColumnScope) {
        // rememberSaveable keeps the page across recomposition and saved-state restore, so
        // success.initPage is only the first value.
        val page: MutableIntState = rememberSaveable { InitialStateSupplier(success).invoke() }
        val currentPageIndex = readPage(page)
        // An index with no links entry falls back to an empty list instead of throwing.
        val links = success.links.getOrElse(currentPageIndex) { emptyList() }
        val pdfViewModel = pdfPageViewModel(success.document, success.version, success.versionData, currentPageIndex, links, success.pages)
        // pageCount is passed as a function that reads success.pageCount; the pager starts at 0,
        // not at the saved page.
        val pagerState: PagerState = rememberPagerState(initialPage = 0, pageCount = CurrentPageSupplier(success))
        // The !! needs a current back-stack entry to exist; the value stays null until a
        // currentPage key is set.
        val currentPage = navEntry.currentBackStackEntry!!.savedStateHandle.getLiveData<Int>("currentPage").observeAsState()
        val mode = viewModel.pageActions.mode
        val searchResults = searchState.value
        val pageSliderChange = PageSliderChange(viewModel, page)
        // Keyed on searchText, so the same SearchTextUpdate is kept until a different state object
        // arrives.
        val onTextChanged = remember(searchText) {
            SearchTextUpdate(searchText)
        }
        MainContent(viewModel, pdfViewModel, navEntry, success, mode, searchResults, pagerState, currentPageIndex, pageSliderChange, onTextChanged, ToggleFlagAction(viewModel, flag, searchState), flag, scope)
        // The effect restarts each time the observed value changes, cancelling any scroll still
        // running.
        LaunchedEffect(currentPagePageScrollTo(currentPage)) {
            currentPageScrollTo(currentPagePageScrollTo(currentPage), pagerState)
        }
        // A new BackPressHandler is built on each recomposition, so it sees the current
        // pdfViewModel.
        BackHandler(onBack = BackPressHandler(sheetState, scope, pdfViewModel, viewModel, onBackPress, page))
    }

    /**
     * Moves the pager to [target] when it is non-null. It jumps rather than animates: each page
     * an animation passes becomes the reader's page, whose own jump would stop it there.
     */
    private suspend fun currentPageScrollTo(target: Int?, pagerState: PagerState) {
        if (target != null) pagerState.scrollToPage(target)
    }

    /**
     * Reads the current page value.
     */
    private fun currentPagePageScrollTo(currentPage: State<Int?>): Int? {
        return currentPage.value
    }

    companion object {
        /**
         * Shared accessors for the page state's intValue, used here and by PageSliderChange and
         * BackPressHandler.
         */
        fun readPage(currentPage: MutableIntState): Int {
            return currentPage.intValue
        }

        fun writePage(currentPage: MutableIntState, p1: Int) {
            currentPage.intValue = p1
        }
    }
}
