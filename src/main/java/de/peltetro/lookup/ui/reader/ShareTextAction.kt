/*
 * Hides the PDF sheet and clears back navigation before navigating to the reader route for the
 * current document and version, at the page given at construction.
 */
package de.peltetro.lookup.ui.reader

import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import app.reader.page.PdfViewModel

private class ShareTextAction(
    private val pdfViewModel: PdfViewModel,
    private val viewModel: ReaderViewModel,
    private val navController: NavController,
    private val page: Int,
) : () -> Unit {
    override fun invoke() {
        pdfViewModel.hideSheet()
        viewModel.clearBackNavigation()
        navController.navigate(
            MainTab.readerRoute(viewModel.documentId, viewModel.versionId, page),
        )
    }
}
