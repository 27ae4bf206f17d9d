package page

import android.graphics.RectF
import app.model.BoundingBox
import app.pdf.annotation.PagePosition2

/**
 * Maps between page points and view pixels for a page standing at [position].
 */
class PageMapper(private val position: PagePosition2) {

    fun toScreenX(x: Float): Float = position.x + x * position.scale

    fun toScreenY(y: Float): Float = position.y + y * position.scale

    fun toPageX(x: Float): Float = (x - position.x) / position.scale

    fun toPageY(y: Float): Float = (y - position.y) / position.scale

    /** A length in page points as view pixels. */
    fun scale(value: Float): Float = value * position.scale

    /** A length in view pixels as page points. */
    fun sizeToPage(value: Float): Float = value / position.scale

    /** A move by view pixels as page points. */
    fun offsetToPage(value: Float): Float = sizeToPage(value)

    /** A word box in view pixels. */
    fun toRectF(box: BoundingBox): RectF =
        RectF(toScreenX(box.minX), toScreenY(box.minY), toScreenX(box.maxX), toScreenY(box.maxY))
}
