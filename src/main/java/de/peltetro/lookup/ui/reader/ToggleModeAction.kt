/*
 * Toggles the page tool between PanMode and GraphicAnnotationMode, based on the mode read when the
 * toggle runs.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ToolMode

class ToggleModeAction(
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = toggleMode()

    fun toggleMode() {
        val current = viewModel.pageActions.mode
        // The check uses equality, so any mode other than PanMode switches to PanMode, including
        // ShapeMode and TextMode.
        if (current == ToolMode.PanMode) {
            viewModel.pageActions.setMode(ToolMode.GraphicAnnotationMode)
        } else {
            viewModel.pageActions.setMode(ToolMode.PanMode)
        }
    }
}
