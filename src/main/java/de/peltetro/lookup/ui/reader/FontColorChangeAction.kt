/*
 * Opens the font-color style popup by replacing the current TextMode with a copy whose popupState
 * is FontColor.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.StyleProperty
import app.reader.annotation.ToolMode

class FontColorChangeAction(
    private val mode: ToolMode,
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = changeFontColor()

    fun changeFontColor() {
        // The check uses the mode captured at construction; outside TextMode the call has no
        // effect.
        if (mode is ToolMode.TextMode) viewModel.pageActions.setMode(
            mode.copy(
                popupState = StyleProperty.FontColor
            )
        )
    }
}
