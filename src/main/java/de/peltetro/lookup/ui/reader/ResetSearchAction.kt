package de.peltetro.lookup.ui.reader

/**
 * Responsibility: Refreshes the search actions on reset.
 */
internal class ResetSearchAction(
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() {
        resetSearch()
    }

    private fun resetSearch() {
        // Same as clearing: a refresh with no change to the query.
        viewModel.searchActions.refresh()
    }
}
