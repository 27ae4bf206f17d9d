/*
 * Hides the sheet first, then resets the view model's search; unlike clearing, it does not set the
 * query itself.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

internal class CloseWordSearch(
    private val viewModel: ReaderViewModel,
    private val sheetVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sheetVisible.value = false
        viewModel.searchActions.resetSearch()
    }
}
