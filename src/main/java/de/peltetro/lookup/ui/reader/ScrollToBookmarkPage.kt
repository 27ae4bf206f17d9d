package de.peltetro.lookup.ui.reader

import androidx.compose.foundation.pager.PagerState
import app.reader.annotation.SearchResultsState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToBookmarkPage(
    private val state: SearchResultsState,
    private val pagerState: PagerState,
    private val viewModel: ReaderViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without an event nothing scrolls, and the event is cleared only after the jump. It jumps
        // rather than animates: each page an animation passes becomes the reader's page, whose own
        // jump would stop it there.
        state.navigationEvent?.let { event ->
            pagerState.scrollToPage(event.pageIndex)
            viewModel.navigationActions.clearNavigationEvent()
        }
    }
}
