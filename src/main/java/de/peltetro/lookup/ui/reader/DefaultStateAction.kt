/*
 * Resets the page tool to a freshly built BrushMode with default arguments.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ToolMode

class DefaultStateAction(
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() = resetDefault()

    fun resetDefault() {
        // A new instance is built each time, so no popup state from earlier carries over.
        viewModel.pageActions.setMode(ToolMode.BrushMode())
    }
}
