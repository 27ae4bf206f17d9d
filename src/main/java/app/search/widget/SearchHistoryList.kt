package app.search.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import ui.list.ListDivider
import app.listitem.DeletableListItem
import app.model.RecentSearch as SearchHistoryItem
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R

/**
 * List of recent search history items below a "recent" title.
 *
 * Each row can be checked (only one at a time), deleted, or tapped to trigger a new
 * search for that item. Rows alternate between a lightly tinted and a plain background.
 *
 * @param modifier optional modifier applied to the surrounding column.
 * @param items the search history items.
 * @param onItemClick invoked with the item when the user taps its row.
 * @param onItemDelete invoked with the item the user wants to delete.
 */
@Composable
fun SearchHistoryList(
    modifier: Modifier = Modifier,
    items: List<SearchHistoryItem>,
    onItemClick: (SearchHistoryItem) -> Unit,
    onItemDelete: (SearchHistoryItem) -> Unit,
) {
    // Holds the one checked item, so checking a row unchecks any other. Rows match it by ==. It is
    // kept across recompositions but not across configuration changes.
    var selectedItem: SearchHistoryItem? by
        remember { mutableStateOf(null) }

    Column(
        modifier = modifier,
    ) {
        // --- "Recent" header -------------------------------------------------
        Text(
            text = stringResource(R.string.search_recent_title),
            modifier =
                Modifier
                    .padding(horizontal = ComposeDimens.spacing(3)),
            fontSize = ComposeDimens.textSize(R.dimen.text_label_normal),
        )

        Spacer(modifier = Modifier.height(ComposeDimens.fractionalSpacing(1.5f)))

        // --- Search history items --------------------------------------------
        ListDivider()

        LazyColumn {
            // Keys must be unique: LazyColumn throws on duplicate ids. Keys keep each row's state
            // with its item when items are reordered or removed.
            items(
                count = items.size,
                key = { index -> items[index].id },
            ) { index ->
                // --- Item whose checked state is shared: only one item can be checked ---
                DeletableListItem(
                    checked = items[index] == selectedItem,
                    onCheckedChange = { checked -> selectedItem = if (checked) items[index] else null },
                    onDelete = { onItemDelete(items[index]) },
                ) {
                    // Modifier order matters: the tint is drawn under the ripple, and clickable
                    // comes before padding, so the padded area is also tappable.
                    Text(
                        text = items[index].query,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .background(
                                    // Even rows get a light tint, odd rows a plain background
                                    if (index % 2 == 0) {
                                        // Tint depends on list position, so deleting an item
                                        // shifts the stripes of all later rows.
                                        MaterialTheme.colors.primary.copy(alpha = 0.1f)
                                    } else {
                                        MaterialTheme.colors.background
                                    },
                                )
                                .clickable(onClick = { onItemClick(items[index]) })
                                .padding(
                                    horizontal = ComposeDimens.spacing(3),
                                    vertical = ComposeDimens.fractionalSpacing(2.5f),
                                ),
                        fontSize = ComposeDimens.textSize(R.dimen.text_label_small),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                // Follows every row, including the last; with the divider above the list, an empty
                // list still shows one divider below the header.
                ListDivider()
            }
        }
    }
}
