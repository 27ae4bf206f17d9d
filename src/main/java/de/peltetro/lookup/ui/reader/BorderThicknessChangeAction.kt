/*
 * Opens the border-thickness style popup by replacing the current TextMode with a copy whose
 * popupState is BorderThickness.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.StyleProperty
import app.reader.annotation.ToolMode

class BorderThicknessChangeAction(
    private val mode: ToolMode,
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = changeBorderThickness()

    fun changeBorderThickness() {
        // If the mode captured at construction is not TextMode, the call does nothing and the mode
        // stays as it is.
        if (mode is ToolMode.TextMode) viewModel.pageActions.setMode(
            mode.copy(
                popupState = StyleProperty.BorderThickness
            )
        )
    }
}
