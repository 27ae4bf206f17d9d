/*
 * Removes search-result highlights from the PDF, then switches the page tool mode to graphic
 * annotation, so the highlights are gone before the mode changes.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ToolMode
import app.reader.page.PdfViewModel

private class OpenBrushEditor(
    private val pdfViewModel: PdfViewModel,
    private val viewModel: ReaderViewModel,
) : () -> Unit {
    override fun invoke() {
        pdfViewModel.searchResultsController().clearHighlights()
        viewModel.pageActions.setMode(ToolMode.GraphicAnnotationMode)
    }
}
