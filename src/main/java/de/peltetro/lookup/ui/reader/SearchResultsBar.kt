/*
 * Draws a bar of previous-hit and next-hit buttons and keeps the pager in step with search
 * navigation: each new navigationEvent restarts an effect that runs ScrollToBookmarkPage with the
 * results, the pager and the model.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.reader.annotation.SearchResultsState
import de.peltetro.physician.R

/**
 * The bar of the reader while it steps through search hits (the reader opened from a hit): the
 * previous and the next hit, and the pager moved to the page of the hit chosen.
 */
@Composable
internal fun SearchResultsBar(model: ReaderViewModel, searchResults: SearchResultsState, pagerState: PagerState) {
    // Keyed on the event, so an equal event does not relaunch it, while a new one cancels any
    // scroll still running from the last.
    LaunchedEffect(searchResults.navigationEvent) {
        // Passes the effect's own CoroutineScope, so the work is cancelled together with the
        // effect.
        ScrollToBookmarkPage(searchResults, pagerState, model).invoke(this)
    }
    Surface(Modifier.fillMaxWidth().height(dimensionResource(R.dimen.topappbar_height))) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both buttons act only through model.navigationActions; the bar itself keeps no hit
            // index.
            IconButton(onClick = NavigateBackBinding(model.navigationActions)) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, stringResource(R.string.reader_search_previous))
            }
            IconButton(onClick = NavigateForwardRef(model.navigationActions)) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, stringResource(R.string.reader_search_next))
            }
        }
    }
}
