/*
 * Opens the background-color style popup by replacing the current TextMode with a copy whose
 * popupState is BackgroundColor.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.StyleProperty
import app.reader.annotation.ToolMode

class BackgroundColorChangeAction(
    private val mode: ToolMode,
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = changeBackgroundColor()

    fun changeBackgroundColor() {
        // The mode was captured at construction and is not re-read here; any mode other than
        // TextMode is ignored.
        if (mode is ToolMode.TextMode) viewModel.pageActions.setMode(
            mode.copy(
                popupState = StyleProperty.BackgroundColor
            )
        )
    }
}
