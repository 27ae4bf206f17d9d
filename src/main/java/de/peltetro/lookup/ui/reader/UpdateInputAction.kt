/*
 * On each input change, passes the new value to the search actions' update and then calls refresh,
 * in that order.
 */
package de.peltetro.lookup.ui.reader

/**
 * Responsibility: Updates the search input value.
 */
internal class UpdateInputAction(
    private val viewModel: ReaderViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) {
        updateInput(p1)
    }

    private fun updateInput(inputValue: String) {
        viewModel.searchActions.update(inputValue)
        viewModel.searchActions.refresh()
    }
}
