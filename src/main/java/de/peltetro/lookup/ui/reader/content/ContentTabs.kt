/*
 * Lists a version's pages in a lazy column and bolds the reader's current page. As the list
 * scrolls, it reports its first visible row back to the caller, so a later composition can start
 * where the list was left.
 */
package de.peltetro.lookup.ui.reader.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R

/**
 * The pages of a version, one row each, starting at the reader's page or at the list's last
 * position ([scrollPosition], kept by the caller through [onScroll]). A tap opens the page.
 */
@Composable
fun ContentOverviewTab(
    pageCount: Int,
    currentPage: Int,
    scrollPosition: Int?,
    onScroll: (Int) -> Unit,
    onPageOpen: (Int) -> Unit,
) {
    // The index is used only when the state is first created; for example, with no saved position
    // and currentPage -1, the list starts at row 0.
    val listState = rememberLazyListState(scrollPosition ?: currentPage.coerceAtLeast(0))
    LaunchedEffect(listState) {
        // snapshotFlow also emits the starting index when collection begins, then each change, so
        // onScroll receives the initial row as well.
        snapshotFlow { listState.firstVisibleItemIndex }.collect(onScroll)
    }
    LazyColumn(Modifier.fillMaxSize(), listState) {
        // Rows are zero-based but labelled from 1, so index 0 shows page 1.
        items(pageCount) { index ->
            Text(
                stringResource(R.string.common_page, index + 1),
                Modifier.fillMaxWidth().clickable { onPageOpen(index) }.padding(ComposeDimens.spacing(4)),
                fontWeight = if (index == currentPage) FontWeight.Bold else null,
            )
            Divider()
        }
    }
}
