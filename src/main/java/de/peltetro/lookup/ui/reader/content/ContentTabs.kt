package de.peltetro.lookup.ui.reader.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.model.TocElement
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R
import dialogs.InfoDialog

/**
 * The table of contents of a version, its entries indented by level with their page numbers. A
 * tap opens the entry's page ([onPageOpen] gets its 0-based index); a page the version lacks is refused
 * with a message.
 */
@Composable
fun ContentTocTab(contents: List<TocElement>, pageCount: Int, onPageOpen: (Int) -> Unit) {
    var showPageNotAvailable by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize()) {
        tocEntries(contents, 0) { element ->
            // pageDst is 0-based.
            if (element.pageDst in 0 until pageCount) onPageOpen(element.pageDst) else showPageNotAvailable = true
        }
    }
    if (showPageNotAvailable) {
        InfoDialog(stringResource(R.string.reader_page_not_available), onDismiss = { showPageNotAvailable = false })
    }
}

private fun LazyListScope.tocEntries(elements: List<TocElement>, level: Int, onClick: (TocElement) -> Unit) {
    elements.forEach { element ->
        item {
            Row(
                Modifier.fillMaxWidth().clickable { onClick(element) }
                    .padding(start = ComposeDimens.spacing(4 + 4 * level), end = ComposeDimens.spacing(4))
                    .padding(vertical = ComposeDimens.spacing(3)),
            ) {
                Text(element.caption, Modifier.weight(1f), fontWeight = if (level == 0) FontWeight.Bold else null)
                if (element.pageDst >= 0) Text((element.pageDst + 1).toString())
            }
            Divider()
        }
        tocEntries(element.inners, level + 1, onClick)
    }
}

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
    val listState = rememberLazyListState(scrollPosition ?: currentPage.coerceAtLeast(0))
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex }.collect(onScroll)
    }
    LazyColumn(Modifier.fillMaxSize(), listState) {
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
