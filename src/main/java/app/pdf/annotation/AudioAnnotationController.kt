package app.pdf.annotation

import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.model.Annotation2
import app.reader.page.PageEvent
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import de.peltetro.lookup.ui.util.ComposeDimens

/**
 * The sound markers of a page: a small marker after the last word of each of the page's
 * annotations that has a sound; a tap on a marker asks the reader to play the annotation's first
 * sound.
 */
class AudioAnnotationController(private val viewModel: PdfViewModel) {

    /** Plays the sound of the marker at the view point ([x], [y]); true when a marker is there. */
    fun hitTest(x: Float, y: Float): Boolean {
        val slop = ComposeDimens.dpToPx(8)
        val audio = viewModel.attachmentMarkers<Annotation2.Audio>(atEnd = true)
            .lastOrNull { (marker, _) -> RectF(marker).apply { inset(-slop, -slop) }.contains(x, y) }
            ?.second ?: return false
        viewModel.setPageEvent(PageEvent.PlayAudio(audio))
        return true
    }

    fun createDrawer(view: PDFView, paint: Paint): PageDrawer = PageDrawer { canvas ->
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(30, 136, 229)
        viewModel.attachmentMarkers<Annotation2.Audio>(atEnd = true).forEach { (marker, _) ->
            canvas?.drawRect(marker, paint)
        }
    }
}
