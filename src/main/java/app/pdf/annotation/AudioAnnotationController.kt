package app.pdf.annotation

import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.lifecycle.viewModelScope
import app.model.Annotation2
import app.model.AnnotationWithAttachments
import app.reader.page.PageEvent
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import de.peltetro.lookup.ui.util.ComposeDimens
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * The sound markers of a page: a small marker after the last word of each of the page's
 * annotations that has a sound; a tap on a marker asks the reader to play the annotation's first
 * sound.
 */
class AudioAnnotationController(private val viewModel: PdfViewModel) {

    /** The page's annotations with their attachments. */
    private val entries: StateFlow<List<AnnotationWithAttachments>> = viewModel.annotationsRepository
        .observeEntries(viewModel.version.id, viewModel.pageIndex)
        .onEach { viewModel.refreshPage() }
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Plays the sound of the marker at the view point ([x], [y]); true when a marker is there. */
    fun hitTest(x: Float, y: Float): Boolean {
        val slop = ComposeDimens.dpToPx(8)
        val audio = viewModel.attachmentMarkers<Annotation2.Audio>(entries.value, atEnd = true)
            .lastOrNull { (marker, _) -> RectF(marker).apply { inset(-slop, -slop) }.contains(x, y) }
            ?.second ?: return false
        viewModel.setPageEvent(PageEvent.PlayAudio(audio))
        return true
    }

    fun createDrawer(view: PDFView, paint: Paint): PageDrawer = PageDrawer { canvas ->
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(30, 136, 229)
        viewModel.attachmentMarkers<Annotation2.Audio>(entries.value, atEnd = true).forEach { (marker, _) ->
            canvas?.drawRect(marker, paint)
        }
    }
}
