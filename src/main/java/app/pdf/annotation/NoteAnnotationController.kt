package app.pdf.annotation

import android.graphics.Color
import android.graphics.Paint
import androidx.lifecycle.viewModelScope
import app.model.Annotation2
import app.model.AnnotationWithAttachments
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * The note markers of a page: a small marker before the first word of each of the page's
 * annotations that has a note.
 */
class NoteAnnotationController(private val viewModel: PdfViewModel) {

    /** The page's annotations with their attachments. */
    private val entries: StateFlow<List<AnnotationWithAttachments>> = viewModel.annotationsRepository
        .observeEntries(viewModel.version.id, viewModel.pageIndex)
        .onEach { viewModel.refreshPage() }
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The markers keep nothing of a tap (they are drawn from the page's annotations alone), so
     * there is nothing to reset.
     */
    fun reset() {}

    fun createDrawer(view: PDFView, paint: Paint): PageDrawer = PageDrawer { canvas ->
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(255, 179, 0)
        viewModel.attachmentMarkers<Annotation2.Note>(entries.value, atEnd = false).forEach { (marker, _) ->
            canvas?.drawRect(marker, paint)
        }
    }
}
