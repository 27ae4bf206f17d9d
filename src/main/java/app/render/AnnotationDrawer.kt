/*
 * Works out a scale from PDF points to screen pixels, then paints each word box of one annotation
 * on one page. For every box it sets the shared Paint's style and colour according to the
 * annotation type and draws, adding a frame when the annotation is selected. The paint is changed
 * in place and keeps whatever style and colour were set last.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.model.AnnotationType
import app.annotation.MarkColor
import app.model.PdfWord
import app.model.PlacedAnnotation
import app.util.filterPageWords
import com.github.barteksc.pdfviewer.PDFView

/**
 * Draws a text annotation over its words on one page: a translucent marking in its colour, or a
 * line under or through the words; a selected annotation gets a frame.
 */
class AnnotationDrawer(
    private val view: PDFView,
    private val pageBounds: RectF,
    private val annotation: PlacedAnnotation,
    private val selected: Boolean,
    private val words: List<PdfWord>,
    private val pageIndex: Int,
    private val paint: Paint,
) {
    fun draw(canvas: Canvas?) {
        canvas ?: return
        // The scale always comes from the width of page 0 in points. A width that is zero or
        // negative stops drawing here, which avoids a division by zero. For example, bounds 1080
        // px wide over a 540 pt page give a scale of 2, so a box with minX 10 starts 20 px to the
        // right of pageBounds.left.
        val pointWidth = view.getPageSizePoints(0).width.takeIf { it > 0 } ?: return
        val scale = pageBounds.width() / pointWidth
        annotation.filterPageWords(pageIndex, words).flatMap { it.boxes }.forEach { box ->
            val rect = RectF(
                pageBounds.left + box.minX * scale,
                pageBounds.top + box.minY * scale,
                pageBounds.left + box.maxX * scale,
                pageBounds.top + box.maxY * scale
            )
            // Set back to FILL for each box because the selection frame below leaves the shared
            // paint in STROKE.
            paint.style = Paint.Style.FILL
            when (val type = annotation.type) {
                is AnnotationType.Highlight -> {
                    paint.color = type.color.argb()
                    canvas.drawRect(rect, paint)
                }
                AnnotationType.Underline -> {
                    paint.color = Color.BLUE
                    // A 2 px bar lying along the bottom edge of the word box.
                    canvas.drawRect(rect.left, rect.bottom - 2f, rect.right, rect.bottom, paint)
                }
                AnnotationType.Strikethrough -> {
                    paint.color = Color.RED
                    // A 2 px bar centred on the vertical middle of the word box.
                    canvas.drawRect(rect.left, rect.centerY() - 1f, rect.right, rect.centerY() + 1f, paint)
                }
            }
            if (selected) {
                paint.style = Paint.Style.STROKE
                paint.color = Color.DKGRAY
                canvas.drawRect(rect, paint)
            }
        }
    }

    /**
     * An alpha of 90 out of 255 keeps the marking translucent, so the words underneath stay
     * readable.
     */
    private fun MarkColor.argb(): Int = when (this) {
        MarkColor.YELLOW -> Color.argb(90, 255, 235, 0)
        MarkColor.GREEN -> Color.argb(90, 0, 200, 80)
        MarkColor.PINK -> Color.argb(90, 255, 80, 160)
        MarkColor.BLUE -> Color.argb(90, 40, 140, 255)
    }
}
