package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

internal class ClearSelectionAndHide(
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {
    /**
     * Clears the drawing history, then the page's drawing.
     */
    override fun invoke() {
        viewModel.annotationActions.clear()
        pdfViewModel.inkController.clear()
    }
}
