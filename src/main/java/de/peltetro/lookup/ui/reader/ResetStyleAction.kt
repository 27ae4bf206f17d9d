/*
 * Resets the page tool to a new TextMode with default arguments, which drops any open style popup.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ToolMode

class ResetStyleAction(
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = resetStyle()

    fun resetStyle() {
        viewModel.pageActions.setMode(ToolMode.TextMode())
    }
}
