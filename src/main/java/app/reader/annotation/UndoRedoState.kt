package app.reader.annotation

import app.pdf.annotation.DrawingState

data class UndoRedoState(

    val drawingStateList: List<DrawingState> = emptyList(),
    val cancelledDrawingStateList: List<DrawingState> = emptyList(),
) {
    /**
     * The last list entry is current; null when the list is empty.
     */
    val currentState: DrawingState? = drawingStateList.lastOrNull()
}
