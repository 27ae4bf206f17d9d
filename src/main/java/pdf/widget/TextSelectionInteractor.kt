/*
 * Turns raw touches into edits of a word-range selection on a PDF page by dragging one of two
 * handles. Handle hit areas are built from the first and last selected word boxes, or from
 * carriage offsets the caller passes in. A down event inside a hit area picks the handle. Move
 * events map the finger to a word index and report a contiguous slice of allWords. Up or cancel
 * resets everything. Only the dragged handle lives here; the selection and carriage offsets belong
 * to the caller and come back through the callbacks.
 */
package pdf.widget

import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInteropFilter
import app.pdf.annotation.PagePosition2
import de.peltetro.lookup.ui.util.ComposeDimens
import app.model.PdfWord
import page.PageMapper

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TextSelectionInteractor(
    modifier: Modifier = Modifier,
    allWords: List<PdfWord>,
    selectedWords: List<PdfWord>,
    pagePosition: PagePosition2,
    onSelectionInProgress: (Boolean) -> Unit,
    onSelected: (List<PdfWord>) -> Unit,
    isEnabled: Boolean,
    leftCarriage: Offset?,
    rightCarriage: Offset?,
    onLeftCarriageOffsetChanged: (Offset?) -> Unit,
    onRightCarriageOffsetChanged: (Offset?) -> Unit
) {
    // The mapper converts between page coordinates and screen pixels in both directions.
    val mapper = PageMapper(pagePosition)

    val leftRect: RectF?
    val rightRect: RectF?
    if (selectedWords.isNotEmpty()) {
        // The left handle's default anchor is the first box's minX at minY + height.
        val leftStartBox = selectedWords.first().boxes.first()
        val leftFallback = Offset(
            mapper.toScreenX(leftStartBox.minX),
            mapper.toScreenY(leftStartBox.minY + leftStartBox.height)
        )

        // The right handle's default anchor is the last box's right edge (minX + width) at minY +
        // height.
        val rightEndBox = selectedWords.last().boxes.last()
        val rightFallback = Offset(
            mapper.toScreenX(rightEndBox.minX + rightEndBox.width),
            mapper.toScreenY(rightEndBox.minY + rightEndBox.height)
        )

        // While a drag is running the caller's offset wins; a null offset falls back to the
        // word-box anchor.
        val left = leftCarriage ?: leftFallback
        val right = rightCarriage ?: rightFallback

        // Heights are scaled to screen pixels so each hit area matches the word's on-screen
        // height.
        leftRect = handleRect(left, mapper.scale(leftStartBox.height))
        rightRect = handleRect(right, mapper.scale(rightEndBox.height))
    } else {
        leftRect = null
        rightRect = null
    }

    // Remembered so the chosen handle survives recompositions between touch events.
    var draggedCarriage by remember { mutableStateOf<CarriageHandle?>(null) }
    val onTouch: (MotionEvent) -> Boolean = handle@ { ev ->
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // The right rect is tested second, so where both hit areas contain the touch,
                // RIGHT wins.
                if (isEnabled) {
                    leftRect?.let {
                        if (it.contains(ev.x, ev.y)) {
                            draggedCarriage = CarriageHandle.LEFT
                            onSelectionInProgress(true)
                        }
                    }
                    rightRect?.let {
                        if (it.contains(ev.x, ev.y)) {
                            draggedCarriage = CarriageHandle.RIGHT
                            onSelectionInProgress(true)
                        }
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (selectedWords.isNotEmpty()) {
                    val point = Offset(ev.x, ev.y)
                    var dragger = draggedCarriage

                    if (dragger != null) {
                        // Get word index based on handle position
                        val firstIndex = if (dragger == CarriageHandle.LEFT) {
                            findWordIndex(dragger, point.x, point.y, pagePosition, allWords)
                        } else {
                            allWords.indexOf(selectedWords.first())
                        }

                        val lastIndex = if (dragger == CarriageHandle.RIGHT) {
                            findWordIndex(dragger, point.x, point.y, pagePosition, allWords)
                        } else {
                            allWords.indexOf(selectedWords.last())
                        }

                        // If the finger is over no word, the selection stays as it was, but the
                        // handle still follows the finger below.
                        if (firstIndex >= 0 && lastIndex >= 0) {
                            if (firstIndex <= lastIndex) {
                                onSelected(allWords.subList(firstIndex, lastIndex + 1))
                            } else {
                                // Switch handles if left handle is behind right handle
                                dragger = CarriageHandle.values()[
                                        (dragger.ordinal + 1) % CarriageHandle.values().size
                                ]
                                draggedCarriage = dragger
                                // Swap carriages
                                onLeftCarriageOffsetChanged(rightCarriage)
                                onRightCarriageOffsetChanged(leftCarriage)
                                onSelected(allWords.subList(lastIndex, firstIndex + 1))
                            }
                        }
                    }

                    // The local dragger is used here, so after a swap the finger's point goes to
                    // the new role's slot.
                    when (dragger) {
                        CarriageHandle.LEFT -> onLeftCarriageOffsetChanged(point)
                        CarriageHandle.RIGHT -> onRightCarriageOffsetChanged(point)
                        else -> {}
                    }
                } else {
                    return@handle false
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clearing the offsets makes both handles snap back to their word-box anchors.
                onLeftCarriageOffsetChanged(null)
                onRightCarriageOffsetChanged(null)
                draggedCarriage = null
                onSelectionInProgress(false)
            }
        }
        // The event is consumed only while a handle is being dragged, so other touches pass
        // through.
        return@handle draggedCarriage != null
    }

    // The Canvas draws nothing; it only gives the touch filter the modifier's area.
    Canvas(
        modifier = modifier.pointerInteropFilter(onTouchEvent = onTouch),
        onDraw = {}
    )
}

/**
 * Converts the screen point to page coordinates and returns the index of a word with any box
 * containing it, or -1.
 */
private fun findWordIndex(
    carriage: CarriageHandle,
    x: Float,
    y: Float,
    pagePosition: PagePosition2,
    allWords: List<PdfWord>
): Int {
    val mapper = PageMapper(pagePosition)
    val pageX = mapper.toPageX(x)
    val pageY = mapper.toPageY(y)

    if (carriage == CarriageHandle.LEFT) {
        // The forward scan returns the earliest matching word for the left handle.
        allWords.forEachIndexed { index, word ->
            word.boxes.forEach {
                if (pageX in it.minX..it.maxX && pageY in it.minY..it.maxY) {
                    return index
                }
            }
        }
    }

    // Traverse input words from the back
    // to always find the later word when there
    // are multiple words at the intersection
    if (carriage == CarriageHandle.RIGHT) {
        allWords.indices.reversed().forEach {
            allWords[it].boxes.forEach { bound ->
                if (pageX in bound.minX..bound.maxX && pageY in bound.minY..bound.maxY) {
                    return it
                }
            }
        }
    }

    return -1
}

/**
 * The hit area is 32 dp wide and centred on offset.x. With handleWidth 64 px and height 20 px, it
 * spans offset.y - 22 to offset.y + 42, centred on the word's half height.
 */
private fun handleRect(offset: Offset, height: Float): RectF {
    val handleWidth = ComposeDimens.dpToPx(32f)
    return if (height < handleWidth) {
        RectF(
            offset.x - handleWidth / 2,
            offset.y + height / 2 - handleWidth / 2,
            offset.x + handleWidth / 2,
            offset.y + height / 2 + handleWidth / 2
        )
    } else {
        // Words at least as tall as the handle width get a rect spanning offset.y to offset.y +
        // height.
        RectF(
            offset.x - handleWidth / 2,
            offset.y,
            offset.x + handleWidth / 2,
            offset.y + height
        )
    }
}
