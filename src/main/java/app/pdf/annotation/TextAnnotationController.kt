package app.pdf.annotation

import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.model.Annotation2
import app.model.TextBoxStyle
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import java.util.UUID
import kotlinx.coroutines.launch
import pdf.TextStyleController

/**
 * The text boxes of a page: in the text tool a tap opens a box there, and in the graphic-annotation
 * mode a tap on a saved text opens it again; the box's text is typed in place and styled from the
 * text style popups; undo takes the box back and redo brings it back; when the tool is left the
 * box is saved with the page's graphic annotation. Draws the page's saved texts.
 */
class TextAnnotationController(private val viewModel: PdfViewModel) : TextStyleController {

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

    /** Opens the saved text at the view point ([x], [y]) to be written again; true when one stands there. */
    fun hitTest(x: Float, y: Float): Boolean {
        val mapper = viewModel.viewport.matrix
        val pageX = mapper.toPageX(x)
        val pageY = mapper.toPageY(y)
        val paint = Paint()
        val hit = viewModel.inkController.drawings.value.filterIsInstance<Annotation2.TextAnnotation>().lastOrNull {
            val box = it.box(paint)
            pageX in box.left..box.right && pageY in box.top..box.bottom
        } ?: return false
        undone = null
        state = GATextState(hit)
        viewModel.refreshPage()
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

    override fun setFontSize(value: Int) = restyle { copy(fontSize = value) }

    override fun setFontColor(value: Int) = restyle { copy(fontColor = value) }

    override fun setBorderThickness(value: Int) = restyle { copy(borderThickness = value) }

    override fun setBorderColor(value: Int) = restyle { copy(borderColor = value) }

    override fun setBackgroundColor(value: Int) = restyle { copy(backgroundColor = value) }

    private fun restyle(change: TextBoxStyle.() -> TextBoxStyle) {
        state = state.copy(gaText = state.gaText?.let { it.copy(style = it.style.change()) })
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

    /** The text's box in page points: its text as [paint] measures it at its font size, by a line's height. */
    private fun Annotation2.TextAnnotation.box(paint: Paint): RectF {
        paint.textSize = style.fontSize.toFloat()
        return RectF(x, y, x + paint.measureText(text.orEmpty()), y + style.fontSize * 1.25f)
    }

    fun createDrawer(view: PDFView, paint: Paint): PageDrawer = PageDrawer { canvas ->
        val mapper = viewModel.viewport.matrix
        // The text being written again is shown by its box instead.
        viewModel.inkController.drawings.value.filterIsInstance<Annotation2.TextAnnotation>().filter { it.uuid != state.gaText?.uuid }.forEach { text ->
            val style = text.style
            val box = text.box(paint).let {
                RectF(mapper.toScreenX(it.left), mapper.toScreenY(it.top), mapper.toScreenX(it.right), mapper.toScreenY(it.bottom))
            }
            paint.textSize = mapper.scale(style.fontSize.toFloat())
            paint.style = Paint.Style.FILL
            paint.color = style.backgroundColor
            if (style.backgroundColor != 0) canvas?.drawRect(box, paint)
            paint.color = style.fontColor
            canvas?.drawText(text.text.orEmpty(), box.left, mapper.toScreenY(text.y + style.fontSize), paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = mapper.scale(style.borderThickness.toFloat())
            paint.color = style.borderColor
            if (style.borderThickness > 0) canvas?.drawRect(box, paint)
        }
    }
}
