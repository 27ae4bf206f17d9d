/*
 * Keeps an undo and redo history of drawing states. pushState appends to the history list, undo
 * moves its last entry onto the cancelled list, and redo moves it back. After each undo or redo,
 * the brush thickness, opacity and color of the new last history entry are written to user
 * preferences in the view model's scope. The first entry is a seed that undo never removes.
 */
package app.reader.annotation

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.pdf.annotation.DrawingState
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class UndoRedoController(private val viewModel: ReaderViewModel) {

    /**
     * The state is replaced as a whole on every change rather than mutated, so readers of getState
     * see each update.
     */
    private val _state = mutableStateOf(UndoRedoState())
    fun getState(): UndoRedoState = _state.value
    private fun setState(undoRedoState: UndoRedoState) {
        _state.value = undoRedoState
    }

    private fun updateGAPrefs(drawingState: DrawingState) {
        viewModel.viewModelScope.launch {
            // Reads the latest stored stroke settings and overwrites only thickness, opacity and
            // color, keeping any other fields. This runs asynchronously, so it finishes after undo
            // or redo has returned.
            val strokeSettings = viewModel.userPreferencesRepository.observeStatus().first().strokeSettings
            viewModel.userPreferencesRepository.syncPages(
                strokeSettings.copy(
                    thickness = drawingState.thickness,
                    opacity = drawingState.opacity,
                    color = drawingState.color
                )
            )
        }

    }

    fun pushState(drawingState: DrawingState) {
        val newDrawingStateList = getState().drawingStateList.toMutableList()
        // The seed makes the first pushed stroke undoable, because one push then yields a list of
        // two and canUndo needs a size above one.
        if (newDrawingStateList.isEmpty()) {
            // Seed the history with an empty-path state carrying the same brush settings.
            newDrawingStateList.add(
                DrawingState(
                    thickness = drawingState.thickness,
                    opacity = drawingState.opacity,
                    color = drawingState.color
                )
            )
        }
        newDrawingStateList.add(drawingState)
        // The new state holds only the history, so any pending redo entries are dropped once a new
        // stroke is pushed.
        setState(UndoRedoState(drawingStateList = newDrawingStateList))
    }
    fun clear() {
        setState(UndoRedoState())
    }
    fun canRedo(): Boolean = getState().cancelledDrawingStateList.isNotEmpty()
    fun canUndo(): Boolean = getState().drawingStateList.size > 1
    fun recordBrush(thickness: Int, opacity: Int, color: Int) {
        val currentBrush = getState().currentState
        // A brush change is recorded only when there is a current state with drawn operations;
        // otherwise nothing changes.
        if (currentBrush != null && currentBrush.path.operationsList.isNotEmpty()) {
            if (currentBrush.thickness != thickness ||
                currentBrush.opacity != opacity ||
                currentBrush.color != color
            ) {
                val newDrawingStateList =
                    getState().drawingStateList.toMutableList()

                // A copy of the current path with the new brush is appended, so undo brings back
                // the previous brush on the same strokes. Like pushState, this clears the redo
                // list.
                newDrawingStateList.add(
                    currentBrush.copy(
                        thickness = thickness,
                        opacity = opacity,
                        color = color
                    )
                )
                setState(UndoRedoState(drawingStateList = newDrawingStateList))
            }
        }
    }

    fun redo(): DrawingState? {
        if (getState().cancelledDrawingStateList.isNotEmpty()) {
            val newDrawingStateList = getState().drawingStateList.toMutableList()
            val newCancelledDrawingStateList =
                getState().cancelledDrawingStateList.toMutableList()
            // Takes the most recently cancelled state, so redo replays undos in reverse order.
            newDrawingStateList.add(newCancelledDrawingStateList.removeAt(newCancelledDrawingStateList.lastIndex))
            setState(
                getState().copy(
                    drawingStateList = newDrawingStateList,
                    cancelledDrawingStateList = newCancelledDrawingStateList
                )
            )
            updateGAPrefs(newDrawingStateList.last())
        } else {
            return null
        }
        return getState().currentState
    }

    fun undo(): DrawingState? {
        // Requiring a size above one keeps the seed. With [seed, a, b], undo moves b, a second
        // undo moves a, and a third returns null.
        if (getState().drawingStateList.size > 1) {
            val newDrawingStateList = getState().drawingStateList.toMutableList()
            val newCancelledDrawingStateList =
                getState().cancelledDrawingStateList.toMutableList()
            newCancelledDrawingStateList.add(newDrawingStateList.removeAt(newDrawingStateList.lastIndex))
            setState(
                getState().copy(
                    drawingStateList = newDrawingStateList,
                    cancelledDrawingStateList = newCancelledDrawingStateList
                )
            )
            // The seed is still in the list, so last() always has an entry, and preferences follow
            // the state now on top.
            updateGAPrefs(newDrawingStateList.last())
        } else {
            return null
        }
        return getState().currentState
    }
}
