/*
 * Turns touches over a selected drawing annotation into matrix updates. A composable lays a
 * full-size, clipped, empty Canvas over the page and sends every MotionEvent through
 * handleTouchEvent. On a first touch, findHandle picks one of eight edge or corner handles within
 * 12dp, a move when the touch is inside the rectangle, or nothing, and that choice is stored in
 * remembered state through callbacks. Each move then builds a new GaMatrix from the drawing's
 * starting matrix and the total offset since the first touch, clamped to a minimum size and to the
 * page with padding, and reports it. A second finger switches to pinch scaling, and lifting or
 * cancelling calls the apply callback and clears the gesture.
 */
package pdf.widget

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInteropFilter
import app.model.Annotation2.DrawingAnnotation
import app.model.GaMatrix
import app.pdf.annotation.PagePosition2
import app.pdf.mapping.toPaddedRect
import app.pdf.mapping.toRect
import de.peltetro.lookup.ui.util.ComposeDimens
import page.PageMapper
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GASelectionInteractor(
    modifier: Modifier = Modifier,
    pagePosition: PagePosition2,
    selectedDrawing: DrawingAnnotation,
    onTransformSelectedDrawing: (GaMatrix) -> Unit,
    onApplySelectedDrawing: () -> Unit,
) {
    val pageMapper = PageMapper(pagePosition)
    // Local copy of the drawing that is the base for every move. The matrix reported through
    // onTransformSelectedDrawing is not written back here, so each move recomputes from the matrix
    // held when the handle was set, not from the previous move's result.
    var localSelectedDrawing by remember { mutableStateOf(selectedDrawing) }
    // Keyed on uuid only, so a different drawing replaces the copy. A new matrix for the same
    // drawing is picked up only when a handle is set below.
    LaunchedEffect(selectedDrawing.uuid) {
        localSelectedDrawing = selectedDrawing
    }

    val selectionRect = localSelectedDrawing.toRect()
    val touchRect = localSelectedDrawing.toPaddedRect(pageMapper)

    // Gesture state: the first touch point, the active handle and the finger distance at pinch
    // start. All three live in remembered state so they survive recomposition between events.
    var initialTouchPoint by remember { mutableStateOf<PointF?>(null) }
    var actionHandle by remember { mutableStateOf(DragHandle.NONE) }
    var initialScaleGestureDistance by remember { mutableStateOf(0f) }

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .clipToBounds()
            .pointerInteropFilter { event ->
                handleTouchEvent(
                    event,
                    pagePosition,
                    localSelectedDrawing,
                    selectionRect,
                    touchRect,
                    initialTouchPoint,
                    actionHandle,
                    initialScaleGestureDistance,
                    { p -> initialTouchPoint = p },
                    { h ->
                        actionHandle = h
                        // The base is reset whenever the handle changes, including to NONE. So a
                        // pinch that starts mid-drag measures its scale from the drawing passed
                        // in, not from the drag's starting copy.
                        localSelectedDrawing = selectedDrawing
                    },
                    { d -> initialScaleGestureDistance = d },
                    onTransformSelectedDrawing,
                    onApplySelectedDrawing
                )
            }
    ) { }
}

/**
 * Returns true to consume the event and false to leave it unconsumed, so touches away from the
 * selection keep reaching whatever lies beneath.
 */
private fun handleTouchEvent(
    event: MotionEvent,
    pagePosition: PagePosition2,
    selectedDrawing: DrawingAnnotation,
    selectionRect: RectF,
    handleRect: RectF,
    initialTouchPoint: PointF?,
    initialHandle: DragHandle,
    initialScaleDistance: Float,
    onSetInitialTouch: (PointF?) -> Unit,
    onSetActionHandle: (DragHandle) -> Unit,
    onSetInitialScaleDistance: (Float) -> Unit,
    onDrawingChanged: (GaMatrix) -> Unit,
    onApply: () -> Unit,
): Boolean {
    val pageWidth = pagePosition.width
    val pageHeight = pagePosition.height
    val pageMapper = PageMapper(pagePosition)

    val moveSelectionRect = selectionRect
    // w2/h2 are the selection rectangle's size, w0/h0 that size through sizeToPage, and w1/h1 the
    // size divided by the current scale. With width 200 and scaleX 2, w1 is 100.
    val w2 = moveSelectionRect.width()
    val h2 = moveSelectionRect.height()
    val w0 = pageMapper.sizeToPage(w2)
    val h0 = pageMapper.sizeToPage(h2)
    val w1 = w2 / selectedDrawing.matrix.scaleX
    val h1 = h2 / selectedDrawing.matrix.scaleY

    // A selection smaller than 5 in both directions cannot be resized: a hit on any handle becomes
    // a move, and pinching is refused.
    val canAct = w2 >= 5 || h2 >= 5

    return when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
            // has any handle been hit?
            val hitHandle = handleRect.findHandle(PointF(event.x, event.y))

            // work with hit handle
            if (hitHandle != DragHandle.NONE) {
                if (canAct) {
                    onSetActionHandle(hitHandle)
                } else {
                    onSetActionHandle(DragHandle.MOVE)
                }
                // The start point stays fixed for the whole gesture, and every move measures its
                // total offset from it.
                onSetInitialTouch(PointF(event.x, event.y))
                true
            }

            // no handle hit, let parent handle touch event
            else {
                false
            }
        }

        MotionEvent.ACTION_MOVE -> {
            val localInitialTouchPoint = initialTouchPoint
            // Without a start point, or with no active handle after a refused pinch or a lifted
            // finger, moves are passed on.
            if (localInitialTouchPoint != null && initialHandle != DragHandle.NONE) {
                // calculate page x/y translate
                val dx = event.x - localInitialTouchPoint.x
                val dy = event.y - localInitialTouchPoint.y
                val dx0 = pageMapper.offsetToPage(dx)
                val dy0 = pageMapper.offsetToPage(dy)

                // build target matrix setup
                val originalSx = selectedDrawing.matrix.scaleX
                val originalSy = selectedDrawing.matrix.scaleY
                var tx = selectedDrawing.matrix.translateX
                var ty = selectedDrawing.matrix.translateY

                // setup minimum allowed size
                val minSizePx = 20.0f
                // Lowest scale, capped at 1, at which the size at scale 1 still reaches 20. For
                // example, w1 = 100 gives 0.2, while w1 = 10 gives 1, so a small drawing cannot
                // shrink.
                var minX = min(1f, minSizePx / w1)
                var minY = min(1f, minSizePx / h1)

                // scale factors when dragging a side or corner handle
                val sxLeftForce = selectedDrawing.matrix.scaleX * (1 - (dx / w0))
                // Edge scales come from the offset relative to w0. With scaleX 1, w0 200 and dx
                // 50, a right handle gives 1.25 and a left handle 0.75, since moving the left edge
                // right narrows the drawing.
                val sxForce = selectedDrawing.matrix.scaleX * (1 + (dx / w0))
                val syTopForce = selectedDrawing.matrix.scaleY * (1 - (dy / h0))
                val syForce = selectedDrawing.matrix.scaleY * (1 + (dy / h0))
                var sx = sxForce
                var sy = syForce

                // setup available space (maximum scale per direction)
                val padded = 15.0f
                // These are the largest scales per direction that keep a padded/2 margin to the
                // page. Top and left measure from the current bottom or right edge back to the
                // page start and are used when that far edge stays put. Bottom and right measure
                // from the current top or left edge to the page end.
                val availableSpaceTop = (selectionRect.top + h2 - (padded / 2)) / h1
                var availableSpaceBottom = (pageHeight - selectionRect.top - (padded / 2)) / h1
                val availableSpaceLeft = (selectionRect.left + w2 - (padded / 2)) / w1
                var availableSpaceRight = (pageWidth - selectionRect.left - (padded / 2)) / w1

                // maximum translation
                var maxX = selectionRect.right - minX * w1
                var maxY = selectionRect.bottom - minY * h1

                // move whole drawing
                if (initialHandle == DragHandle.MOVE) {
                    tx += dx0
                    ty += dy0
                    maxX = pageWidth - w2 - (padded / 2)
                    maxY = pageHeight - h2 - (padded / 2)
                    minX = Float.NEGATIVE_INFINITY
                    sx = originalSx
                    minY = Float.NEGATIVE_INFINITY
                    sy = originalSy
                    availableSpaceBottom = Float.POSITIVE_INFINITY
                    availableSpaceRight = Float.POSITIVE_INFINITY
                }

                // scale handling
                else if (initialHandle == DragHandle.SCALE_LT) {
                    tx += dx0
                    ty += dy0
                    availableSpaceBottom = availableSpaceTop
                    availableSpaceRight = availableSpaceLeft
                    sy = syTopForce
                    sx = sxLeftForce
                } else if (initialHandle == DragHandle.SCALE_MT) {
                    ty += dy0
                    availableSpaceBottom = availableSpaceTop
                    sy = syTopForce
                    maxX = Float.POSITIVE_INFINITY
                    availableSpaceRight = Float.POSITIVE_INFINITY
                    sx = originalSx
                } else if (initialHandle == DragHandle.SCALE_RT) {
                    ty += dy0
                    availableSpaceBottom = availableSpaceTop
                    sy = syTopForce
                    maxX = Float.POSITIVE_INFINITY
                } else if (initialHandle == DragHandle.SCALE_LM) {
                    tx += dx0
                    availableSpaceRight = availableSpaceLeft
                    sy = originalSy
                    sx = sxLeftForce
                    availableSpaceBottom = Float.POSITIVE_INFINITY
                    maxY = Float.POSITIVE_INFINITY
                } else if (initialHandle == DragHandle.SCALE_RM) {
                    sy = originalSy
                    maxX = Float.POSITIVE_INFINITY
                    availableSpaceBottom = Float.POSITIVE_INFINITY
                    maxY = Float.POSITIVE_INFINITY
                } else if (initialHandle == DragHandle.SCALE_LB) {
                    tx += dx0
                    availableSpaceRight = availableSpaceLeft
                    sx = sxLeftForce
                    maxY = Float.POSITIVE_INFINITY
                } else if (initialHandle == DragHandle.SCALE_MB) {
                    maxX = Float.POSITIVE_INFINITY
                    availableSpaceRight = Float.POSITIVE_INFINITY
                    maxY = Float.POSITIVE_INFINITY
                    sx = originalSx
                } else if (initialHandle == DragHandle.SCALE_RB) {
                    maxX = Float.POSITIVE_INFINITY
                    maxY = Float.POSITIVE_INFINITY
                }
                // gesture scale
                else if (initialHandle == DragHandle.SCALE_GESTURE && event.pointerCount > 1 && initialScaleDistance > 0) {
                    val newDistance =
                        PointF(event.getX(0), event.getY(0)).distance(PointF(event.getX(1), event.getY(1)))
                    val scaleChange = newDistance / initialScaleDistance

                    sx = selectedDrawing.matrix.scaleX * scaleChange
                    sy = selectedDrawing.matrix.scaleY * scaleChange

                    // calculate offset
                    val aroundX = selectionRect.centerX()
                    val aroundY = selectionRect.centerY()
                    val spaceHorizontal = (min(aroundX, pageWidth - aroundX) - (padded / 2)) * 2
                    val spaceVertical = (min(aroundY, pageHeight - aroundY) - (padded / 2)) * 2
                    val maxSxSpace = spaceHorizontal / w1
                    val maxSySpace = spaceVertical / h1
                    // spaceHorizontal and spaceVertical are twice the padded distance from the
                    // centre to the nearer page side, turned into a scale. maxSx is the smaller
                    // change factor allowed by either axis, so both axes reach the limit together
                    // and keep their ratio.
                    val maxSx = min(maxSxSpace / selectedDrawing.matrix.scaleX, maxSySpace / selectedDrawing.matrix.scaleY)

                    // limit vs space available
                    availableSpaceRight = selectedDrawing.matrix.scaleX * maxSx
                    availableSpaceBottom = maxSx * selectedDrawing.matrix.scaleY
                    // keep the drawing centered while scaling
                    tx = selectedDrawing.matrix.translateX - min(((scaleChange - 1) * (w2)) / 2, ((w1 * availableSpaceRight) - w2) / 2)
                    ty = selectedDrawing.matrix.translateY - min(((scaleChange - 1) * (h2)) / 2, ((h1 * availableSpaceBottom) - h2) / 2)
                    maxX = Float.POSITIVE_INFINITY
                    maxY = Float.POSITIVE_INFINITY
                }
                // no changes yet
                else {
                    // Reached by a pinch with fewer than two fingers or no starting distance. The
                    // original scale and translation are reported, with only the lower translation
                    // bound applied.
                    sy = originalSy
                    maxX = Float.POSITIVE_INFINITY
                    availableSpaceBottom = Float.POSITIVE_INFINITY
                    availableSpaceRight = Float.POSITIVE_INFINITY
                    maxY = Float.POSITIVE_INFINITY
                    sx = originalSx
                }

                // handle matrix
                onDrawingChanged(
                    GaMatrix(
                        scaleX = min(max(minX, sx), availableSpaceRight),
                        scaleY = min(max(minY, sy), availableSpaceBottom),
                        translateX = min(max(padded / 2, tx), maxX),
                        translateY = min(max(padded / 2, ty), maxY),
                    )
                )
                true
            }

            // no presentation change
            else {
                // parent can do whatever he wants with touch events
                false
            }
        }

        MotionEvent.ACTION_POINTER_DOWN -> {
            // Only a second finger landing inside the touch rectangle starts a pinch, and only
            // while a touch is active on a drawing large enough. Any other extra finger clears the
            // handle, so later moves fall through.
            if (event.actionIndex == 1 && handleRect.contains(event.getX(1), event.getY(1)) && canAct && initialTouchPoint != null) {
                onSetActionHandle(DragHandle.SCALE_GESTURE)
                onSetInitialScaleDistance(PointF(event.getX(0), event.getY(0)).distance(PointF(event.getX(1), event.getY(1))))
                true
            } else {
                onSetActionHandle(DragHandle.NONE)
                onSetInitialScaleDistance(0f)
                false
            }
        }


        // Lifting one of several fingers ends the handle without clearing the start point, so the
        // remaining finger does nothing until a new touch.
        MotionEvent.ACTION_POINTER_UP -> {
            onSetActionHandle(DragHandle.NONE)
            onSetInitialScaleDistance(0f)
            true
        }

        // Both lift and cancel commit through onApply before the handle and start point are
        // cleared. The pinch distance is left as is and reset at the next extra finger.
        MotionEvent.ACTION_CANCEL,
        MotionEvent.ACTION_UP -> {
            onApply()
            onSetActionHandle(DragHandle.NONE)
            onSetInitialTouch(null)
            true
        }

        else -> {
            false
        }
    }
}

/**
 * Straight-line distance between two points, used for the pinch finger spread.
 */
fun PointF.distance(other: PointF): Float {
    val x = (x - other.x)
    val y = (y - other.y)
    return sqrt(x.pow(2.0f) + y.pow(2.0f))
}

private fun RectF.findHandle(point: PointF): DragHandle {
    // check nearest handle
    var nearestDistance = Float.POSITIVE_INFINITY
    var nearestHandle = DragHandle.NONE
    fun consider(candidate: DragHandle, hx: Float, hy: Float) {
        // Distance is the larger of the horizontal and vertical gaps, so the hit area around each
        // handle is a square. The strict comparison lets the handle listed first win a tie.
        val distance = maxOf(abs(point.x - hx), abs(point.y - hy))
        if (distance < nearestDistance) {
            nearestHandle = candidate
            nearestDistance = distance
        }
    }

    consider(DragHandle.SCALE_LT, left, top)
    consider(DragHandle.SCALE_MT, centerX(), top)
    consider(DragHandle.SCALE_RT, right, top)
    consider(DragHandle.SCALE_LM, left, centerY())
    consider(DragHandle.SCALE_RM, right, centerY())
    consider(DragHandle.SCALE_LB, left, bottom)
    consider(DragHandle.SCALE_MB, centerX(), bottom)
    consider(DragHandle.SCALE_RB, right, bottom)

    // return hit handle (careful: give 12dp nearest buffer)
    return if (nearestDistance <= ComposeDimens.dpToPx(12)) {
        nearestHandle
    } else if (contains(point.x, point.y)) {
        DragHandle.MOVE
    } else {
        return DragHandle.NONE
    }
}
