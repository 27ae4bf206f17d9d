package app.reader.annotation

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.reader.annotation.ToolMode.BrushMode
import app.reader.annotation.ToolMode.DefaultMode
import app.reader.annotation.ToolMode.DrawingSelectionMode
import app.reader.annotation.ToolMode.GraphicAnnotationMode
import app.reader.annotation.ToolMode.TextMode
import app.settings.StrokeSettings
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Graphic-annotation side of the reader.
 * Owns the drawing tool mode and stroke settings sync.
 *
 * Holds [viewModel] to reach `viewModelScope`, its state flows and its public API.
 */
class GraphicAnnotationController(private val viewModel: ReaderViewModel) {

    /**
     * Plain Compose state rather than a flow, so readers of mode see a change at once and
     * recompose on it.
     */
    private val _mode = mutableStateOf<ToolMode>(ToolMode.DefaultMode)
    val mode: ToolMode get() = _mode.value

    fun setMode(mode: ToolMode) {
        _mode.value = mode
    }

    /**
     * Eager sharing starts collecting immediately and holds StrokeSettings() until preferences
     * first emit, so a brush change made before that builds on the defaults.
     */
    val settings: StateFlow<StrokeSettings> = viewModel.userPreferencesRepository
        .observeStatus()
        .map { it.strokeSettings }
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, StrokeSettings())

    /** Leaves an inner tool mode for graphic-annotation mode, any other mode for default mode. */
    fun resetMode(): Boolean = if (mode != DefaultMode) {
        // Brush, selection and text modes step back one level to GraphicAnnotationMode.
        // GraphicAnnotationMode, PanMode and ShapeMode go straight to DefaultMode.
        setMode(
            if (mode is BrushMode || mode is DrawingSelectionMode || mode is TextMode) GraphicAnnotationMode
            else DefaultMode
        )
        viewModel.annotationActions.clear()
        // True only when a mode was left; DefaultMode leaves everything untouched and returns
        // false.
        true
    } else {
        false
    }

    fun setBrushColor(color: Int) {
        viewModel.viewModelScope.launch {
            // Only color changes; the other fields come from settings.value as read when the
            // coroutine runs.
            viewModel.userPreferencesRepository.syncPages(settings.value.copy(color = color))
        }
    }

    fun setBrushOpacity(opacity: Int) {
        viewModel.viewModelScope.launch {
            viewModel.userPreferencesRepository.syncPages(settings.value.copy(opacity = opacity))
        }
    }

    fun setBrushThickness(thickness: Int) {
        viewModel.viewModelScope.launch {
            viewModel.userPreferencesRepository.syncPages(settings.value.copy(thickness = thickness))
        }
    }

    /** Toggle graphic-annotation drawing; on entering it, show the controls for non-guests when the app state asks for it. */
    fun toggleGraphicAnnotationsMode() {
        // Any mode other than DefaultMode, including inner ones such as BrushMode, toggles
        // straight to DefaultMode.
        setMode(if (mode == DefaultMode) GraphicAnnotationMode else DefaultMode)
        viewModel.annotationActions.clear()
        viewModel.viewModelScope.launch {
            // mode is read again when the coroutine runs, so a change made before then skips
            // showing the alert.
            if (mode == GraphicAnnotationMode && viewModel.accountRepository.observeIsVerified().first()) {
                val appState = viewModel.appStateRepository.observeSettings().first()
                if (appState.showCreateAnnotationAlert) viewModel.showAnnotationCreationAlert()
            }
        }
    }
}
