/*
 * Builds the library filter list from the stored library state. Each row sends one change through
 * the view model, and the rows are redrawn when the stored state comes back, so what is shown is
 * what was stored. The three sections are built from the enum entries, so a new constant adds a
 * row. The two label functions are exhaustive, so a new LibraryFilter or SortOrder constant needs
 * a string before the code compiles.
 */
package de.peltetro.lookup.ui.main.library.filter

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.dto.DocumentFormat
import app.settings.LibraryFilter
import app.settings.SortOrder
import components.ScreenScaffold
import components.TopBar
import components.TopBarTextButton
import de.peltetro.lookup.ui.util.observeAsState
import de.peltetro.physician.R
import ui.list.ListItemCheckbox
import ui.list.ListItemRadioButton

/**
 * The library's filters: which items to show, their formats, and the sort order. Every choice is
 * stored at once; "Clear all" resets them and closes the screen.
 */
@Composable
fun LibraryFiltersScreen(
    modifier: Modifier = Modifier,
    model: LibraryFiltersViewModel = hiltViewModel(),
    navController: NavController,
) {
    // Null until the stored state first emits; nothing is listed until then.
    val state = model.state.observeAsState().value
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                title = stringResource(R.string.library_filters_title),
                onNavigateUp = { navController.popBackStack() },
                actionIcons = listOf<@Composable () -> Unit>({
                    TopBarTextButton(text = stringResource(R.string.library_categories_filter_clear_all)) {
                        // clearFilters writes in a non-cancellable coroutine, so leaving the
                        // screen on the next line does not lose the reset.
                        model.clearFilters()
                        navController.popBackStack()
                    }
                }),
            )
        },
    ) {
        if (state != null) {
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                item { Header(R.string.library_filters_show) }
                // Rows follow the enum's declaration order; exactly one is selected, the stored
                // filter.
                LibraryFilter.entries.forEach { filter ->
                    item {
                        ListItemRadioButton(
                            text = stringResource(filter.label()),
                            selected = state.filter == filter,
                            onClick = { model.setFilter(filter) },
                        )
                    }
                }
                item { Header(R.string.library_filters_format) }
                // Each format is shown by its enum constant name, which is not translated.
                DocumentFormat.entries.forEach { format ->
                    item {
                        // Several formats can be checked at once; a tap adds the format or removes
                        // it.
                        ListItemCheckbox(
                            title = format.name,
                            checked = format in state.formats,
                            onCheckChanged = { model.toggleFormat(format) },
                        )
                    }
                }
                item { Header(R.string.library_filters_sort) }
                SortOrder.entries.forEach { sortOrder ->
                    item {
                        // Sort order works like the filter: a single choice that matches the
                        // stored value.
                        ListItemRadioButton(
                            text = stringResource(sortOrder.label()),
                            selected = state.sortOrder == sortOrder,
                            onClick = { model.setSortOrder(sortOrder) },
                        )
                    }
                }
            }
        }
    }
}

/** A filter list's section title; the annotation filter screen uses it too. */
@Composable
internal fun Header(title: Int) {
    // Takes a string resource id, not text, and resolves it here.
    Text(
        text = stringResource(title),
        modifier = Modifier.padding(
            start = dimensionResource(R.dimen.space_x3),
            top = dimensionResource(R.dimen.space_x3),
            bottom = dimensionResource(R.dimen.space_small),
        ),
        color = MaterialTheme.colors.primary,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Maps each filter to its label's string resource id.
 */
private fun LibraryFilter.label(): Int = when (this) {
    LibraryFilter.ALL -> R.string.library_filters_all
    LibraryFilter.AVAILABLE -> R.string.library_filters_available
    LibraryFilter.DOWNLOADED -> R.string.library_filters_downloaded
    LibraryFilter.FAVORITES -> R.string.library_filters_favorites
}

/**
 * Maps each sort order to its label's string resource id.
 */
private fun SortOrder.label(): Int = when (this) {
    SortOrder.DEFAULT -> R.string.library_filters_sort_default
    SortOrder.TILE_ASC -> R.string.library_filters_sort_title_asc
    SortOrder.TITLE_DESC -> R.string.library_filters_sort_title_desc
}
