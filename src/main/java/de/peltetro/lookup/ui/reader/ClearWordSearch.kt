/*
 * Clears the search query by setting it to null, then hides the sheet bound to the shared
 * visibility flag.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

internal class ClearWordSearch(
    private val viewModel: ReaderViewModel,
    private val sheetVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.searchActions.setQuery(null)
        sheetVisible.value = false
    }
}
