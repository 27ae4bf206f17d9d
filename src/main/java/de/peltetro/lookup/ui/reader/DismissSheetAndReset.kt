/*
 * Hides the PDF sheet, toggles the graphic-annotation mode, shows annotations and clears back
 * navigation, in that order on each call.
 */
package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

internal class DismissSheetAndReset(
    private val pdfViewModel: PdfViewModel,
    private val viewModel: ReaderViewModel,
) : () -> Unit {
    override fun invoke() {
        pdfViewModel.hideSheet()
        viewModel.pageActions.toggleGraphicAnnotationsMode()
        viewModel.showAnnotations()
        viewModel.clearBackNavigation()
    }
}
