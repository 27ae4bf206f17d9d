package app.pdf.mapping

import android.graphics.RectF
import app.model.Annotation2.DrawingAnnotation
import de.peltetro.lookup.ui.util.ComposeDimens
import page.PageMapper

/** The drawing's bounds on its page, its matrix applied, in page points. */
fun DrawingAnnotation.toRect(): RectF {
    val points = path.operationsList
    if (points.isEmpty()) return RectF()
    return RectF(
        matrix.transformX(points.minOf { it.x }), matrix.transformY(points.minOf { it.y }),
        matrix.transformX(points.maxOf { it.x }), matrix.transformY(points.maxOf { it.y })
    )
}

/** The drawing's bounds in view pixels, with room around them for a finger. */
fun DrawingAnnotation.toPaddedRect(mapper: PageMapper): RectF {
    val bounds = toRect()
    val padding = ComposeDimens.dpToPx(12)
    return RectF(
        mapper.toScreenX(bounds.left) - padding, mapper.toScreenY(bounds.top) - padding,
        mapper.toScreenX(bounds.right) + padding, mapper.toScreenY(bounds.bottom) + padding
    )
}
