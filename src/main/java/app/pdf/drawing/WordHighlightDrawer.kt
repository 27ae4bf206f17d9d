package app.pdf.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.model.PdfWord
import com.github.barteksc.pdfviewer.PDFView

/**
 * Draws the search hits of one page: a translucent marking over each box of the hit words, placed
 * on the page's rectangle in the view.
 */
class WordHighlightDrawer(
    private val view: PDFView,
    private val pageBounds: RectF,
    private val words: List<PdfWord>,
    private val paint: Paint,
) {
    fun draw(canvas: Canvas?) {
        canvas ?: return
        val pointWidth = view.getPageSizePoints(0).width.takeIf { it > 0 } ?: return
        val scale = pageBounds.width() / pointWidth
        paint.style = Paint.Style.FILL
        paint.color = HIT_COLOR
        words.flatMap { it.boxes }.forEach { box ->
            canvas.drawRect(
                pageBounds.left + box.minX * scale,
                pageBounds.top + box.minY * scale,
                pageBounds.left + box.maxX * scale,
                pageBounds.top + box.maxY * scale,
                paint
            )
        }
    }

    private companion object {
        val HIT_COLOR = Color.argb(110, 255, 140, 0)
    }
}
