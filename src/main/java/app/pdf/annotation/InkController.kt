package app.pdf.annotation

import android.graphics.Paint
import android.graphics.Path
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.model.Annotation2
import app.model.GaMatrix
import app.model.GaOperation
import app.model.GaPath
import app.reader.page.PdfViewModel
import app.settings.StrokeSettings
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The brush drawing of a page: the drawing being made (its path in page points and its brush),
 * built from the brush tool's strokes, replaced on undo and redo, and saved as a drawing of the
 * page's graphic annotation; draws it over the page with the page's saved drawings, each moved and
 * scaled by its matrix.
 */
class InkController(private val viewModel: PdfViewModel) {

    /** The reader's brush settings, as stored. */
    val drawSettings: StateFlow<StrokeSettings> = viewModel.userPreferencesRepository.observeStatus()
        .map { it.strokeSettings }
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, StrokeSettings())

    /** The drawing being made. */
    var drawing by mutableStateOf(DrawingState())
        private set

    /** The page's saved drawings. */
    val drawings: StateFlow<List<Annotation2>> = viewModel.annotationsRepository
        .observeGraphics(viewModel.version.id, viewModel.pageLabel)
        .onEach { viewModel.refreshPage() }
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The drawing takes the brush [settings]. */
    fun applyDrawSettings(settings: StrokeSettings) {
        showDrawing(drawing.copy(thickness = settings.thickness, opacity = settings.opacity, color = settings.color))
    }

    /** A point of a stroke in page points; [finished] marks its last. */
    fun onDrawOperation(operation: GaOperation, finished: Boolean) {
        showDrawing(drawing.copy(path = GaPath(drawing.path.operationsList + operation)))
    }

    /** Shows [state] (a step of the drawing's history) as the drawing being made. */
    fun showDrawing(state: DrawingState) {
        drawing = state
        viewModel.refreshPage()
    }

    /** Drops every stroke of the drawing being made; its brush stays. */
    fun clear() {
        showDrawing(drawing.copy(path = GaPath()))
    }

    /** Stores the drawing being made with the page's graphic annotation and starts a new one. */
    fun save() {
        val state = drawing
        if (state.pathEmpty) return
        clear()
        viewModel.viewModelScope.launch {
            viewModel.annotationsRepository.addGraphic(
                viewModel.version.id,
                viewModel.pageLabel,
                Annotation2.DrawingAnnotation(
                    UUID.randomUUID().toString(), state.path,
                    thickness = state.thickness, opacity = state.opacity, color = state.color
                )
            )
        }
    }

    /** The path's points moved and scaled by [matrix]. */
    private fun GaPath.transformed(matrix: GaMatrix) =
        GaPath(operationsList.map { it.copy(x = matrix.transformX(it.x), y = matrix.transformY(it.y)) })

    fun createDrawer(view: PDFView, paint: Paint, path: Path): PageDrawer = PageDrawer { canvas ->
        val mapper = viewModel.viewport.matrix
        // A selected drawing is drawn as its selection has it.
        val selected = viewModel.drawingAnnotationController.state.selectedGA
        val strokes = drawings.value.filterIsInstance<Annotation2.DrawingAnnotation>()
            .map { if (it.uuid == selected?.uuid) selected else it }
            .map { DrawingState(it.path.transformed(it.matrix), it.thickness, it.opacity, it.color) } + drawing
        strokes.filterNot { it.pathEmpty }.forEach { stroke ->
            path.reset()
            stroke.path.operationsList.forEachIndexed { index, point ->
                val x = mapper.toScreenX(point.x)
                val y = mapper.toScreenY(point.y)
                if (index == 0 || point.moveTo) path.moveTo(x, y) else path.lineTo(x, y)
            }
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = mapper.scale(stroke.thickness.toFloat())
            paint.color = stroke.color
            paint.alpha = stroke.opacity * 255 / 100
            canvas?.drawPath(path, paint)
        }
    }
}
