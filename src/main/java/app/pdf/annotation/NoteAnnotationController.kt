package app.pdf.annotation

import android.graphics.Color
import android.graphics.Paint
import app.model.Annotation2
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer

/**
 * The note markers of a page: a small marker before the first word of each of the page's
 * annotations that has a note.
 */
class NoteAnnotationController(private val viewModel: PdfViewModel) {

    /**
     * The markers keep nothing of a tap (they are drawn from the page's annotations alone), so
     * there is nothing to reset.
     */
    fun reset() {}

    fun createDrawer(view: PDFView, paint: Paint): PageDrawer = PageDrawer { canvas ->
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(255, 179, 0)
        viewModel.attachmentMarkers<Annotation2.Note>(atEnd = false).forEach { (marker, _) ->
            canvas?.drawRect(marker, paint)
        }
    }
}
