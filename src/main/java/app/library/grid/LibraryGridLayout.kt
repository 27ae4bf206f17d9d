/*
 * Renders a list of library items as a lazily composed vertical grid of cards, forwarding each
 * card action to a callback together with its item. The column count starts from the context and
 * is then recalculated from the grid's measured pixel width, so a size change recomposes the grid
 * with a new fixed column count. The grid state feeds a derived flag that reports to the caller
 * whether the grid has scrolled away from the top.
 */
package app.library.grid

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.lookup.ui.util.GridColumns
import de.peltetro.physician.R
import app.library.LibraryItem
import library.card.LibraryCardWidget
import library.card.LibraryLayout

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryGridLayout(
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
    val context = LocalContext.current
    val state = rememberLazyGridState()
    // This is only a first guess taken from the context, used until the grid is measured; despite
    // its name it holds the column count passed to GridCells.Fixed.
    var width by remember { mutableStateOf(GridColumns.forContext(context)) }

    val hasOffset = remember {
        derivedStateOf {
            // Both checks are needed: at item 0 with a partial scroll the index is still 0, so
            // only the pixel offset shows that the grid has moved.
            state.firstVisibleItemIndex > 0 || state.firstVisibleItemScrollOffset > 0
        }
    }

    // Reading the derived value here means this composable recomposes only when the boolean flips,
    // not on every scrolled pixel, and the caller is notified on every recomposition.
    hasScrollOffset(hasOffset.value)

    // Recompute the column count from the measured width of the grid
    val widthModifier = Modifier.onGloballyPositioned { coordinates ->
        val boxWidth = coordinates.size.width
        val newWidth = GridColumns.forWidth(boxWidth)
        // Writing only a changed count avoids needless state writes on each layout pass.
        if (newWidth != width) width = newWidth
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(width),
        modifier = modifier
            .then(widthModifier),
        state = state,
        contentPadding = PaddingValues(
            bottom = ComposeDimens.spacing(2)
        ),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.library_grid_spacing_vertical)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.library_grid_spacing_horizontal)),
    ) {
        items(
            count = libraryItems.size,
            key = { libraryItems[it].uniqueKey },
        ) { index ->
            val item = libraryItems[index]
            LibraryCardWidget(
                modifier = Modifier.animateItemPlacement(),
                libraryItem = item,
                isLoading = isCoverLoading(item),
                onClick = { onClick(item) },
                onCoverClick = { onCoverClick(item) },
                onVersionsClick = { onVersionsClick(item) },
                onDownloadClick = { onDownloadClick(item) },
                onCartClick = { onCartClick(item) },
                onFavoriteClick = { onFavoriteClick(item) },
                onDeleteClick = { onDeleteClick(item) },
                layout = LibraryLayout.GRID
            )
        }
    }
}
