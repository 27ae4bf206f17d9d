/*
 * Chooses a menu action from the tool mode captured at construction.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ToolMode
import app.reader.page.PdfViewModel

class ModeDispatchAction(
    private val mode: ToolMode,
    private val pdfViewModel: PdfViewModel
) : () -> Unit {
    override fun invoke() = dispatchMode()

    fun dispatchMode() {
        // PanMode opens the page menu; every other mode toggles the general menu instead.
        if (mode is ToolMode.PanMode) {
            pdfViewModel.pageNavigation.openPageMenu()
        } else {
            pdfViewModel.toggleMenu()
        }
    }
}
