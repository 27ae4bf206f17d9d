package app.pdf.annotation

import android.graphics.Color
import android.graphics.Paint
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import app.model.PdfWord
import app.reader.page.PdfViewModel
import app.reader.page.ToolState
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer

/**
 * The words selected on a page (a long press takes the word under the finger, the handles then
 * move either end) and where a dragged handle is; draws the selection over the page.
 */
class TextSelectionController(private val viewModel: PdfViewModel) {

    /** The selected words, in page order, and whether they belong to a flagged folder's annotation. */
    data class Selection(val words: List<PdfWord> = emptyList(), val flagged: Boolean = false)

    var current by mutableStateOf(Selection())
        private set

    var leftCarriage by mutableStateOf<Offset?>(null)
        private set

    var rightCarriage by mutableStateOf<Offset?>(null)
        private set

    fun select(words: List<PdfWord>, flagged: Boolean = false) {
        current = Selection(words, flagged)
        viewModel.refreshPage()
    }

    /** Clears the selection; true when there was one. */
    fun dismiss(): Boolean {
        if (current.words.isEmpty()) return false
        current = Selection()
        viewModel.refreshPage()
        return true
    }

    /** Selects the word at the view point ([x], [y]); true when there is one. */
    fun hitTest(x: Float, y: Float): Boolean {
        val words = (viewModel.toolState as? ToolState.Ready)?.words ?: return false
        val mapper = viewModel.viewport.matrix
        val word = words.firstOrNull { word -> word.boxes.any { mapper.toRectF(it).contains(x, y) } }
            ?: return false
        select(listOf(word))
        return true
    }

    fun setLeftCarriageOffset(offset: Offset?) {
        leftCarriage = offset
    }

    fun setRightCarriageOffset(offset: Offset?) {
        rightCarriage = offset
    }

    fun createDrawer(view: PDFView, paint: Paint): PageDrawer = PageDrawer { canvas ->
        val mapper = viewModel.viewport.matrix
        paint.style = Paint.Style.FILL
        paint.color = SELECTION_COLOR
        current.words.forEach { word -> word.boxes.forEach { canvas?.drawRect(mapper.toRectF(it), paint) } }
    }

    private companion object {
        val SELECTION_COLOR = Color.argb(70, 0, 120, 215)
    }
}
