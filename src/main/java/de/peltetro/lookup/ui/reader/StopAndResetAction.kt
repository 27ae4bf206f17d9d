/*
 * Clears the current search and then resets the page mode, in that order.
 */
package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

class StopAndResetAction(
    private val pdfViewModel: PdfViewModel,
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = stopAndReset()

    fun stopAndReset() {
        // Clearing the search happens first, so the search is already cleared when the mode reset
        // runs.
        pdfViewModel.searchResultsController.clearSearch()
        viewModel.pageActions.resetMode()
    }
}
