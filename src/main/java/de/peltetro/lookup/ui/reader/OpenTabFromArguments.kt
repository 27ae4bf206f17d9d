/*
 * Navigates to the reader content route for the current document, version and fixed page, opening
 * the tab index stored in the saved state of the current back stack entry, then hides the PDF
 * sheet.
 */
package de.peltetro.lookup.ui.reader

import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import app.reader.page.PdfViewModel

internal class OpenTabFromArguments(
    private val navController: NavController,
    private val viewModel: ReaderViewModel,
    private val page: Int,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {
    override fun invoke() {
        // Falls back to tab 0 when there is no current entry, no saved state or no stored
        // "tabIndex".
        val openTab = navController.currentBackStackEntry?.savedStateHandle?.get<Int>("tabIndex") ?: 0
        navController.navigate(
            MainTab.readerContentRoute(
                viewModel.documentId,
                viewModel.versionId,
                page,
                openTab,
            ),
        )
        pdfViewModel.hideSheet()
    }
}
