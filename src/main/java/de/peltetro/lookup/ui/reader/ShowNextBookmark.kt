package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

internal class ShowNextBookmark(
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when there is nothing to redo; otherwise it shows the restored drawing.
        viewModel.annotationActions.redo()?.let { pdfViewModel.inkController.showDrawing(it) }
    }
}
