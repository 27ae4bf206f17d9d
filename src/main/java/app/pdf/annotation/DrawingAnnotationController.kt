package app.pdf.annotation

import android.graphics.Paint
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.model.Annotation2.DrawingAnnotation
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import kotlinx.coroutines.launch
import pdf.AnnotationStyleController

/**
 * The selection of a saved drawing of the page: in the graphic-annotation mode a tap within a
 * drawing selects it; a colour, opacity or thickness set while it is selected is saved with it at
 * once. Draws a frame around the selected drawing.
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
            val points = it.path.operationsList
            points.isNotEmpty() &&
                pageX in points.minOf { point -> point.x } - HIT_SLOP..points.maxOf { point -> point.x } + HIT_SLOP &&
                pageY in points.minOf { point -> point.y } - HIT_SLOP..points.maxOf { point -> point.y } + HIT_SLOP
        } ?: return false
        select(hit)
        return true
    }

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
        val points = state.selectedGA?.path?.operationsList.orEmpty()
        if (points.isEmpty()) return@PageDrawer
        val mapper = viewModel.viewport.matrix
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.color = android.graphics.Color.BLUE
        canvas?.drawRect(
            mapper.toScreenX(points.minOf { it.x } - HIT_SLOP), mapper.toScreenY(points.minOf { it.y } - HIT_SLOP),
            mapper.toScreenX(points.maxOf { it.x } + HIT_SLOP), mapper.toScreenY(points.maxOf { it.y } + HIT_SLOP),
            paint
        )
    }

    private companion object {
        /** How far outside a drawing's points, in page points, a tap still selects it. */
        const val HIT_SLOP = 10f
    }
}
