package app.pdf.annotation

import android.graphics.Paint
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.model.Annotation2
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * The text boxes of a page: in the text tool a tap opens a box there, whose text is typed in
 * place; undo takes the box back and redo brings it back; when the tool is left the box is saved
 * with the page's graphic annotation. Draws the page's saved texts.
 */
class TextAnnotationController(private val viewModel: PdfViewModel) {

    /** The box being written and whether its keyboard shows. */
    var state by mutableStateOf(GATextState())
        private set

    /** No box is being written. */
    val isCleared: Boolean
        get() = state.gaText == null

    /** The box taken back by undo, until redo brings it back or another box is opened. */
    private var undone by mutableStateOf<GATextState?>(null)

    fun canUndo(): Boolean = !isCleared

    fun canRedo(): Boolean = undone != null

    /** Takes back the box being written, with its text. */
    fun undo() {
        if (isCleared) return
        undone = state.copy(isShowKeyboard = false)
        state = GATextState()
    }

    /** Brings back the box that undo took back. */
    fun redo() {
        state = undone ?: return
        undone = null
    }

    /** Opens a box at the view point ([x], [y]) when none is being written; true when it did. */
    fun onTap(x: Float, y: Float): Boolean {
        if (!isCleared) return false
        undone = null
        val mapper = viewModel.viewport.matrix
        state = GATextState(
            Annotation2.TextAnnotation(UUID.randomUUID().toString(), "", x = mapper.toPageX(x), y = mapper.toPageY(y)),
            isShowKeyboard = true
        )
        return true
    }

    fun showKeyboard() {
        state = state.copy(isShowKeyboard = true)
    }

    fun onTextChanged(text: String) {
        state = state.copy(gaText = state.gaText?.copy(text = text))
    }

    /** The box moves to ([x], [y]) in page points. */
    fun onBoxChanged(x: Float, y: Float) {
        state = state.copy(gaText = state.gaText?.copy(x = x, y = y))
    }

    /** Closes the box being written; one with text is saved. */
    fun dismiss() {
        val current = state
        state = GATextState()
        undone = null
        val text = current.gaText ?: return
        if (!current.textNotEmpty) return
        viewModel.viewModelScope.launch {
            viewModel.annotationsRepository.addGraphic(viewModel.version.id, viewModel.pageLabel, text)
        }
    }

    fun createDrawer(view: PDFView, paint: Paint): PageDrawer = PageDrawer { canvas ->
        val mapper = viewModel.viewport.matrix
        viewModel.inkController.drawings.value.filterIsInstance<Annotation2.TextAnnotation>().forEach { text ->
            paint.style = Paint.Style.FILL
            paint.color = android.graphics.Color.BLACK
            paint.textSize = mapper.scale(TEXT_SIZE)
            canvas?.drawText(text.text.orEmpty(), mapper.toScreenX(text.x), mapper.toScreenY(text.y + TEXT_SIZE), paint)
        }
    }

    private companion object {
        /** The size of drawn text in page points. */
        const val TEXT_SIZE = 14f
    }
}
