/*
 * Switches the tool to a brush mode with default arguments, then records a brush from the stroke
 * settings' thickness, opacity and color, read at the moment of invocation.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.State
import app.reader.annotation.ToolMode
import app.settings.StrokeSettings

internal class SearchSelectedText(
    private val viewModel: ReaderViewModel,
    private val strokeSettings: State<StrokeSettings>,
) : () -> Unit {
    override fun invoke() {
        viewModel.pageActions.setMode(ToolMode.BrushMode())
        val settings = strokeSettings.value
        viewModel.annotationActions.recordBrush(settings.thickness, settings.opacity, settings.color)
    }
}
