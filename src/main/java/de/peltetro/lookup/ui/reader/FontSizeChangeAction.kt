/*
 * Opens the font-size style popup by replacing the current TextMode with a copy whose popupState
 * is FontSize.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.StyleProperty
import app.reader.annotation.ToolMode

class FontSizeChangeAction(
    private val mode: ToolMode,
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = changeFontSize()

    fun changeFontSize() {
        // Outside TextMode nothing happens; copy keeps the other text-mode properties.
        if (mode is ToolMode.TextMode) viewModel.pageActions.setMode(
            mode.copy(
                popupState = StyleProperty.FontSize
            )
        )
    }
}
