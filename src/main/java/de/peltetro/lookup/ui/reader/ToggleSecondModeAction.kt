/*
 * Toggles the page tool between ShapeMode and GraphicAnnotationMode, based on the mode read when
 * the toggle runs.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ToolMode

class ToggleSecondModeAction(
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = toggleSecondMode()

    fun toggleSecondMode() {
        val current = viewModel.pageActions.mode
        // Only ShapeMode returns to GraphicAnnotationMode; every other mode, including PanMode,
        // switches to ShapeMode.
        if (current == ToolMode.ShapeMode) {
            viewModel.pageActions.setMode(ToolMode.GraphicAnnotationMode)
        } else {
            viewModel.pageActions.setMode(ToolMode.ShapeMode)
        }
    }
}
