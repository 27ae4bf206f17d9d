/*
 * Replaces the tool mode with a new brush mode opened on the opacity popup, other fields
 * defaulted.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.PopupState
import app.reader.annotation.ToolMode

internal class SelectOpacityTab(
    private val viewModel: ReaderViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.pageActions.setMode(ToolMode.BrushMode(popupState = PopupState.Opacity))
}
