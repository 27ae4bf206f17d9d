/*
 * Leaves selection by switching to GraphicAnnotationMode and then cancelling any drawing in
 * progress.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ToolMode
import app.reader.page.PdfViewModel

class ExitSelectionAction(
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel
) : () -> Unit {
    override fun invoke() = exitSelection()

    fun exitSelection() {
        viewModel.pageActions.setMode(ToolMode.GraphicAnnotationMode)
        // This runs after the mode switch, whatever the mode was before.
        pdfViewModel.drawingAnnotationController.cancelDrawing()
    }
}
