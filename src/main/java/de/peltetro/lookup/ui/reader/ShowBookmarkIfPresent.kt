package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

internal class ShowBookmarkIfPresent(
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {
    override fun invoke() {
        // Nothing is shown when there is nothing to undo.
        viewModel.annotationActions.undo()?.let { pdfViewModel.inkController.showDrawing(it) }
    }
}
