package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

private class ClearSelectionAndHide(
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {
    /**
     * Clears the view model selection, then the drawing controller.
     */
    override fun invoke() {
        viewModel.annotationActions.clearSelection()
        pdfViewModel.drawingController().clear()
    }
}
