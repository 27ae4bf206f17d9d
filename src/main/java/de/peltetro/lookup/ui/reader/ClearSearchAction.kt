/*
 * A no-argument callback whose only effect is a refresh of the view model's search actions.
 */
package de.peltetro.lookup.ui.reader

/**
 * Responsibility: Refreshes the search actions.
 */
internal class ClearSearchAction(
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() {
        clearSearch()
    }

    private fun clearSearch() {
        viewModel.searchActions.refresh()
    }
}
