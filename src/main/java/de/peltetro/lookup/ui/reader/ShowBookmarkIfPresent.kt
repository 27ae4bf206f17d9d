package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

private class ShowBookmarkIfPresent(
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {
    override fun invoke() {
        // Nothing is shown when there is no current drawing.
        viewModel.annotationActions.currentDrawing()?.let { pdfViewModel.drawingController().showDrawing(it) }
    }
}
