package de.peltetro.lookup.ui.reader

import androidx.compose.foundation.pager.PagerState
import app.reader.annotation.SearchResultsState
import kotlinx.coroutines.CoroutineScope

private class ScrollToBookmarkPage(
    private val state: SearchResultsState,
    private val pagerState: PagerState,
    private val viewModel: ReaderViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without an event nothing scrolls, and the event is cleared only after the animation
        // completes.
        state.navigationEvent?.let { event ->
            pagerState.animateScrollToPage(event.pageIndex)
            viewModel.navigationActions.clearNavigationEvent()
        }
    }
}
