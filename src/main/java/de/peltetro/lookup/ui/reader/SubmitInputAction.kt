package de.peltetro.lookup.ui.reader

/**
 * Responsibility: Submits the given input as a search query.
 */
internal class SubmitInputAction(
    private val viewModel: ReaderViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) {
        submitInput(p1)
    }

    private fun submitInput(input: String) {
        viewModel.searchActions.submit(input)
        // Refresh follows the submit so it sees the new query.
        viewModel.searchActions.refresh()
    }
}
