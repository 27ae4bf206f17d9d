/*
 * Draws one library item as a card in either a grid form, with the cover stacked above the text,
 * or a list form, with the cover beside it. Taps on the cover and on the text area go to separate
 * callbacks. A long press on either area opens a dropdown whose single entry calls the delete
 * callback, but only when the item reports a context menu. The menu's open flag is remembered
 * state shared by the long-press handler, the dismiss handler and the menu entry. With clickable
 * false, no click handlers are attached and the menu cannot open; showActions decides whether the
 * action row appears under the text.
 */
package library.card

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.ui.res.stringResource
import components.CustomDropdownMenu

import de.peltetro.physician.R

import app.library.LibraryItem

import widget.HorizontalDivider
import widget.VerticalDivider

/**
 * Every callback defaults to a no-op, so callers pass only the ones they handle; layout defaults
 * to LIST, and clickable and showActions default to true.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryCardWidget(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    isLoading: Boolean,
    onClick: () -> Unit = {},
    onCoverClick: () -> Unit = {},
    onVersionsClick: () -> Unit = {},
    onDownloadClick: () -> Unit = {},
    onCartClick: () -> Unit = {},
    onFavoriteClick: () -> Unit = {},
    onDeleteClick: () -> Unit = {},
    layout: LibraryLayout = LibraryLayout.LIST,
    clickable: Boolean = true,
    showActions: Boolean = true
) {
    val hapticFeedback = LocalHapticFeedback.current
    // remember keeps this flag across recompositions of this card only; it starts false, so each
    // newly composed card shows its menu closed.
    var expanded by remember { mutableStateOf(false) }

    // A list card gets 3dp padding, a fixed height from resources and an aspect ratio of 3:1 in
    // dark theme or 4:1 otherwise; a grid card gets a 1dp shadow tinted with the surface color and
    // its height follows its content.
    val layoutModifier = if (layout == LibraryLayout.LIST) {
        modifier
            .padding(all = 3.dp)
            .aspectRatio(ratio = if (isSystemInDarkTheme()) 3F else 4F)
            .fillMaxWidth()
            .height(height = dimensionResource(R.dimen.library_list_item_height))
    } else {
        modifier
            .shadow(
                elevation = 1.dp,
                spotColor = MaterialTheme.colors.surface
            )
            .fillMaxWidth()
    }

    // Long press opens the item's menu, if the item has one
    val onExpand = {
        if (libraryItem.hasContextMenu()) {
            // If hasContextMenu returns false, combinedClickable still receives the long press,
            // but it produces no vibration and no menu.
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            expanded = true
        }
    }
    // Passed as the menu's dismiss request and also called before the delete entry's action, so
    // the menu closes on both paths.
    val onDropdownClose = { expanded = false }
    // Because the menu has only one entry, its click simply forwards to onDeleteClick.
    val onDropdownItemClick = onDeleteClick

    // The dropdown is composed inside this Surface next to the layout content, after the when
    // block, rather than inside either branch.
    Surface(
        modifier = layoutModifier,
        color = MaterialTheme.colors.background
    ) {
        // Both branches pass the same item, loading flag and callbacks. They differ only in
        // direction, divider orientation and padding.
        when (layout) {
            LibraryLayout.GRID -> Column(
                modifier = Modifier
            ) {
                LibraryCardCoverWidget(
                    modifier = Modifier
                        .fillMaxWidth()
                        .let {
                            // Through let, the fillMaxWidth chain stays in place and click
                            // handling is added only when clickable is true; otherwise the cover
                            // takes no taps or long presses.
                            if (clickable) {
                                it.combinedClickable(
                                    onLongClick = onExpand,
                                    onClick = onCoverClick
                                )
                            } else {
                                it
                            }
                        },
                    libraryItem = libraryItem,
                    isLoading = isLoading
                )

                // The divider uses the surface color at 25% alpha, and the list branch uses the
                // same value.
                HorizontalDivider(
                    color = MaterialTheme.colors.surface.copy(alpha = 0.25f)
                )

                // Taps anywhere on the text column, including the action row, call onClick unless
                // a child handles the tap itself; a long press opens the same menu as the cover.
                Column(
                    modifier = if (clickable) {
                        Modifier
                            .combinedClickable(
                                onLongClick = onExpand,
                                onClick = onClick
                            )
                    } else {
                        Modifier
                    }
                ) {
                    LibraryWidgetItemContent(
                        modifier = Modifier
                            .padding(
                                horizontal = dimensionResource(R.dimen.space_medium),
                                vertical = dimensionResource(R.dimen.space_small)
                            ),
                        libraryItem = libraryItem,
                        layout = layout
                    )

                    // When showActions is false, the action row is not composed at all, and the
                    // four action callbacks are never wired.
                    if (showActions) {
                        DocumentCardActionsWidget(
                            modifier = Modifier.padding(
                                horizontal = dimensionResource(R.dimen.space_small)
                            ),
                            libraryItem = libraryItem,
                            onVersionsClick = onVersionsClick,
                            onDownloadClick = onDownloadClick,
                            onCartClick = onCartClick,
                            onFavoriteClick = onFavoriteClick
                        )
                    }
                }
            }

            LibraryLayout.LIST -> Row(
                modifier = Modifier
            ) {
                // In list mode the cover fills the card's height, and tapping it calls
                // onCoverClick, just as in the grid.
                LibraryCardCoverWidget(
                    modifier = Modifier
                        .fillMaxHeight()
                        .let {
                            if (clickable) {
                                it.combinedClickable(
                                    onLongClick = onExpand,
                                    onClick = onCoverClick
                                )
                            } else {
                                it
                            }
                        },
                    libraryItem = libraryItem,
                    isLoading = isLoading
                )

                VerticalDivider(
                    color = MaterialTheme.colors.surface.copy(alpha = 0.25f)
                )

                Column(
                    modifier = if (clickable) {
                        Modifier
                            .combinedClickable(
                                onLongClick = onExpand,
                                onClick = onClick
                            )
                    } else {
                        Modifier
                    }
                ) {
                    // weight(1f) gives the text all the column height left over after the action
                    // row, which pushes the actions to the bottom of the fixed-height list card.
                    LibraryWidgetItemContent(
                        modifier = Modifier
                            .padding(
                                start = dimensionResource(R.dimen.space_medium),
                                end = dimensionResource(R.dimen.space_medium)
                            )
                            .weight(1f),
                        libraryItem = libraryItem,
                        layout = layout
                    )

                    if (showActions) {
                        DocumentCardActionsWidget(
                            modifier = Modifier
                                .padding(
                                    start = dimensionResource(R.dimen.space_small),
                                    end = dimensionResource(R.dimen.space_medium),
                                    bottom = dimensionResource(R.dimen.space_small)
                                ),
                            libraryItem = libraryItem,
                            onVersionsClick = onVersionsClick,
                            onDownloadClick = onDownloadClick,
                            onCartClick = onCartClick,
                            onFavoriteClick = onFavoriteClick
                        )
                    }
                }
            }
        }

        // The menu is shifted 40dp to the right and opens only while expanded is true.
        CustomDropdownMenu(
            expanded = expanded,
            offset = DpOffset(40.dp, 0.dp),
            onDismissRequest = onDropdownClose
        ) {
            // The menu is closed before onDeleteClick runs, so it is already hidden whatever the
            // delete callback then does.
            DropdownMenuItem(onClick = {
                onDropdownClose()
                onDropdownItemClick()
            }) {
                Text(stringResource(R.string.common_delete))
            }
        }
    }
}
