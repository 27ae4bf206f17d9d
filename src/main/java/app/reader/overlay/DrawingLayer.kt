package app.reader.overlay

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import app.model.GaOperation
import page.PageMapper

/**
 * Takes the brush tool's strokes over a page: each point a finger passes goes to [onOperation]
 * in page points ([transform] maps the view to the page), the first of a stroke a move to it, the
 * last marked finished.
 */
@Composable
fun DrawingLayer(
    modifier: Modifier,
    transform: PageMapper,
    onOperation: (GaOperation, Boolean) -> Unit,
) {
    val mapper by rememberUpdatedState(transform)
    val operation by rememberUpdatedState(onOperation)
    Box(
        modifier.testTag("drawing_layer").pointerInput(Unit) {
            awaitEachGesture {
                val down = awaitFirstDown()
                down.consume()
                var last = down.position
                operation(GaOperation(mapper.toPageX(last.x), mapper.toPageY(last.y), moveTo = true), false)
                while (true) {
                    val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                    change.consume()
                    if (!change.pressed) break
                    last = change.position
                    operation(GaOperation(mapper.toPageX(last.x), mapper.toPageY(last.y)), false)
                }
                operation(GaOperation(mapper.toPageX(last.x), mapper.toPageY(last.y)), true)
            }
        }
    )
}
