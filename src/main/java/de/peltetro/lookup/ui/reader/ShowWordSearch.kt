/*
 * Hides the PDF sheet, then resets the search through the view model's search actions.
 */
package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

private class ShowWordSearch(
    private val pdfViewModel: PdfViewModel,
    private val viewModel: ReaderViewModel,
) : () -> Unit {
    override fun invoke() {
        pdfViewModel.hideSheet()
        viewModel.searchActions.resetSearch()
    }
}
