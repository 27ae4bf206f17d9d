/*
 * Opens the thickness popup on the drawing-selection mode captured at construction, by setting a
 * copy with only the popup changed.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.PopupState
import app.reader.annotation.ToolMode

internal class SetThicknessFromBrush(
    private val mode: ToolMode,
    private val viewModel: ReaderViewModel,
) : () -> Unit {
    override fun invoke() {
        // Any other mode leaves the tool mode untouched.
        if (mode is ToolMode.DrawingSelectionMode) {
            viewModel.pageActions.setMode(mode.copy(popupState = PopupState.Thickness))
        }
    }
}
