/*
 * Closes any open text-style popup by copying the captured TextMode with popupState set to
 * StyleProperty.None.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.StyleProperty
import app.reader.annotation.ToolMode

class ClearStrokeAction(
    private val mode: ToolMode,
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = clearStroke()

    fun clearStroke() {
        // Any mode other than TextMode leaves the page mode untouched; copy keeps the text mode's
        // other properties.
        if (mode is ToolMode.TextMode) viewModel.pageActions.setMode(
            mode.copy(
                popupState = StyleProperty.None
            )
        )
    }
}
