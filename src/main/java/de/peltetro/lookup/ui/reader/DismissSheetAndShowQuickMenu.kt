/*
 * Hides the PDF sheet, then calls the view model's toggleFlag, once per invocation.
 */
package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

private class DismissSheetAndShowQuickMenu(
    private val pdfViewModel: PdfViewModel,
    private val viewModel: ReaderViewModel,
) : () -> Unit {
    override fun invoke() {
        pdfViewModel.hideSheet()
        viewModel.toggleFlag()
    }
}
