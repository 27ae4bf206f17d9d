/*
 * Renders library items as a lazily composed vertical list of cards, each forwarding its actions
 * to the caller together with the item it belongs to. A flag derived from the list's scroll state
 * is passed to hasScrollOffset so a parent can react when content has moved off the top.
 */
package app.library.grid

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.library.LibraryItem
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R
import library.card.LibraryCardWidget
import library.card.LibraryLayout

/**
 * The opt-in covers animateItemPlacement, which is experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListLayout(
    modifier: Modifier = Modifier,
    libraryItems: List<LibraryItem>,
    isCoverLoading: (LibraryItem) -> Boolean,
    onVersionsClick: (LibraryItem) -> Unit,
    onDownloadClick: (LibraryItem) -> Unit,
    onCartClick: (LibraryItem) -> Unit,
    onFavoriteClick: (LibraryItem) -> Unit,
    onDeleteClick: (LibraryItem) -> Unit,
    onCoverClick: (LibraryItem) -> Unit,
    onClick: (LibraryItem) -> Unit,
    hasScrollOffset: (Boolean) -> Unit,
) {
    // The remembered state keeps the scroll position across recompositions and is read by both the
    // derived flag and the LazyColumn.
    val state = rememberLazyListState()

    // True once the list has been scrolled past its first item or more than 10px into it
    val scrolling by remember {
        // derivedStateOf only notifies readers when the boolean flips, so scrolling from offset 3
        // to 8 stays false and recomposes nothing.
        derivedStateOf {
            state.firstVisibleItemIndex > 0 || state.firstVisibleItemScrollOffset > 10
        }
    }
    // This runs during composition, so the callback may get the same value on every recomposition.
    hasScrollOffset(scrolling)

    LazyColumn(
        modifier = modifier,
        state = state,
        contentPadding = PaddingValues(bottom = spacing(2)),
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.space_small)),
    ) {
        items(
            count = libraryItems.size,
            key = { index -> libraryItems[index].uniqueKey },
        ) { index ->
            val libraryItem = libraryItems[index]
            LibraryCardWidget(
                modifier = Modifier.animateItemPlacement(),
                libraryItem = libraryItem,
                isLoading = isCoverLoading(libraryItem),
                onClick = { onClick(libraryItem) },
                onCoverClick = { onCoverClick(libraryItem) },
                onVersionsClick = { onVersionsClick(libraryItem) },
                onDownloadClick = { onDownloadClick(libraryItem) },
                onCartClick = { onCartClick(libraryItem) },
                onFavoriteClick = { onFavoriteClick(libraryItem) },
                onDeleteClick = { onDeleteClick(libraryItem) },
                layout = LibraryLayout.LIST,
            )
        }
    }
}
