/*
 * Opens the border-color style popup by replacing the current TextMode with a copy whose
 * popupState is BorderColor.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.StyleProperty
import app.reader.annotation.ToolMode

class BorderColorChangeAction(
    private val mode: ToolMode,
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = changeBorderColor()

    fun changeBorderColor() {
        // Only a captured TextMode is affected; copy keeps its other properties, so nothing
        // changes except which popup is shown.
        if (mode is ToolMode.TextMode) viewModel.pageActions.setMode(
            mode.copy(
                popupState = StyleProperty.BorderColor
            )
        )
    }
}
