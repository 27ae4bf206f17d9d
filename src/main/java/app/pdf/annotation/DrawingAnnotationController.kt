package app.pdf.annotation

import android.graphics.Paint
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.model.Annotation2.DrawingAnnotation
import app.model.GaMatrix
import app.model.GaPath
import app.pdf.mapping.toRect
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import kotlinx.coroutines.launch
import pdf.AnnotationStyleController

/**
 * The selection of a saved drawing of the page: in the graphic-annotation mode a tap within a
 * drawing selects it; a colour, opacity or thickness set while it is selected is saved with it at
 * once, and so is a move or scale when its gesture ends. Draws a frame around the selected drawing.
 */
class DrawingAnnotationController(private val viewModel: PdfViewModel) : AnnotationStyleController {

    var state by mutableStateOf(SelectionControllerState())
        private set

    /** Selects the last saved drawing whose bounds hold the view point ([x], [y]); true when one does. */
    fun hitTest(x: Float, y: Float): Boolean {
        val mapper = viewModel.viewport.matrix
        val pageX = mapper.toPageX(x)
        val pageY = mapper.toPageY(y)
        val hit = viewModel.inkController.drawings.value.filterIsInstance<DrawingAnnotation>().lastOrNull {
            val bounds = it.toRect()
            it.path.operationsList.isNotEmpty() &&
                pageX in bounds.left - HIT_SLOP..bounds.right + HIT_SLOP && pageY in bounds.top - HIT_SLOP..bounds.bottom + HIT_SLOP
        } ?: return false
        select(hit.atOrigin())
        return true
    }

    /**
     * The same drawing with its points counted from their bounds' top left corner, which its
     * matrix moves to where it stands, as the selection's gestures take the matrix's translation
     * for the drawing's place on the page.
     */
    private fun DrawingAnnotation.atOrigin(): DrawingAnnotation {
        val left = path.operationsList.minOf { it.x }
        val top = path.operationsList.minOf { it.y }
        return copy(
            path = GaPath(path.operationsList.map { it.copy(x = it.x - left, y = it.y - top) }),
            matrix = matrix.copy(translateX = matrix.transformX(left), translateY = matrix.transformY(top))
        )
    }

    /** The selected drawing takes [matrix] while its gesture goes on. */
    fun transformSelectedDrawing(matrix: GaMatrix) {
        select(state.selectedGA?.copy(matrix = matrix) ?: return)
    }

    /** Saves the selected drawing as its gesture left it. */
    fun applyAndSave() = restyle { it }

    /** Ends the selection; true when a drawing was selected. */
    fun cancelDrawing(): Boolean {
        if (!state.selectionPresent) return false
        select(null)
        return true
    }

    override fun setColor(value: Int) = restyle { it.copy(color = value) }

    override fun setOpacity(value: Int) = restyle { it.copy(opacity = value) }

    override fun setThickness(value: Int) = restyle { it.copy(thickness = value) }

    private fun restyle(change: (DrawingAnnotation) -> DrawingAnnotation) {
        val drawing = change(state.selectedGA ?: return)
        select(drawing)
        viewModel.viewModelScope.launch {
            viewModel.annotationsRepository.addGraphic(viewModel.version.id, viewModel.pageLabel, drawing)
        }
    }

    private fun select(drawing: DrawingAnnotation?) {
        state = SelectionControllerState(drawing)
        viewModel.refreshPage()
    }

    fun createDrawer(view: PDFView, paint: Paint): PageDrawer = PageDrawer { canvas ->
        val bounds = state.selectedGA?.toRect() ?: return@PageDrawer
        val mapper = viewModel.viewport.matrix
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.color = android.graphics.Color.BLUE
        canvas?.drawRect(
            mapper.toScreenX(bounds.left - HIT_SLOP), mapper.toScreenY(bounds.top - HIT_SLOP),
            mapper.toScreenX(bounds.right + HIT_SLOP), mapper.toScreenY(bounds.bottom + HIT_SLOP),
            paint
        )
    }

    private companion object {
        /** How far outside a drawing's points, in page points, a tap still selects it. */
        const val HIT_SLOP = 10f
    }
}
