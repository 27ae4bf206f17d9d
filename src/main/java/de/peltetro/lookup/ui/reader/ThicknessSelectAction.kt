/*
 * Switches to BrushMode with the thickness popup open, replacing whatever mode was active.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.PopupState
import app.reader.annotation.ToolMode

class ThicknessSelectAction(
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = selectThickness()

    fun selectThickness() {
        // A new BrushMode is built, so any other brush-mode state held by the previous mode is not
        // carried over.
        viewModel.pageActions.setMode(ToolMode.BrushMode(PopupState.Thickness))
    }
}
