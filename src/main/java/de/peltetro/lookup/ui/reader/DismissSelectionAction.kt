/*
 * Dismisses a selection: it closes the drawing-selection popup, then clears search highlights
 * through the PDF view model.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.PopupState
import app.reader.annotation.ToolMode
import app.reader.page.PdfViewModel

class DismissSelectionAction(
    private val mode: ToolMode,
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel
) : () -> Unit {
    override fun invoke() = dismissSelection()

    fun dismissSelection() {
        // Only a DrawingSelectionMode captured at construction gets its popupState set to None;
        // other modes are kept.
        if (mode is ToolMode.DrawingSelectionMode)
            viewModel.pageActions.setMode(mode.copy(popupState = PopupState.None))
        // This runs in every mode, even when the mode check above fails.
        pdfViewModel.searchResultsController.clearHighlights()
    }
}
