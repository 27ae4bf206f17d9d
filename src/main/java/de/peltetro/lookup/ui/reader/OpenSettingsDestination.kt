/*
 * Hides the PDF sheet, then navigates to the share route for the reader page, built from the view
 * model's document and version ids and the page fixed at construction.
 */
package de.peltetro.lookup.ui.reader

import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import app.reader.page.PdfViewModel

internal class OpenSettingsDestination(
    private val pdfViewModel: PdfViewModel,
    private val navController: NavController,
    private val viewModel: ReaderViewModel,
    private val page: Int,
) : () -> Unit {
    override fun invoke() {
        pdfViewModel.hideSheet()
        navController.navigate(
            MainTab.readerPageShareRoute(viewModel.documentId, viewModel.versionId, page),
        )
    }
}
