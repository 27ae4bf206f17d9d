/*
 * Defines a closed set of reader tool modes: four stateless objects, plus data classes carrying
 * popup or style state and, for selection and text editing, the annotation involved.
 */
package app.reader.annotation

import app.model.Annotation2

sealed class ToolMode {
    object DefaultMode : ToolMode()
    object GraphicAnnotationMode : ToolMode()
    object PanMode : ToolMode()
    object ShapeMode : ToolMode()
    data class BrushMode(val popupState: PopupState = PopupState.None) : ToolMode()
    data class DrawingSelectionMode(
        val drawingGA: Annotation2.DrawingAnnotation,
        val popupState: PopupState = PopupState.None,
    ) : ToolMode()

    data class TextMode(
        val textGA: Annotation2.TextAnnotation? = null,
        val popupState: StyleProperty = StyleProperty.None,
    ) : ToolMode()
}
