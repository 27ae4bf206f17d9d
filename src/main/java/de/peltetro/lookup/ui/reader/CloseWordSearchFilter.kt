/*
 * Opens the empty-bookmark editor through the search actions, then hides the sheet bound to the
 * shared visibility flag.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

internal class CloseWordSearchFilter(
    private val viewModel: ReaderViewModel,
    private val sheetVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.searchActions.showEmptyBookmarkEditor()
        sheetVisible.value = false
    }
}
