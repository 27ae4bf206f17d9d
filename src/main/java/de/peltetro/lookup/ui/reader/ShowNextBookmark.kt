package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

private class ShowNextBookmark(
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no drawing is selected; otherwise it shows that drawing.
        viewModel.annotationActions.selectedDrawing()?.let { pdfViewModel.drawingController().showDrawing(it) }
    }
}
