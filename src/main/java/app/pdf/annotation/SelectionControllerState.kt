/*
 * Holds the drawing annotation currently selected, if any.
 */
package app.pdf.annotation

import app.model.Annotation2.DrawingAnnotation

data class SelectionControllerState(
    val selectedGA: DrawingAnnotation? = null
){
    val selectionPresent: Boolean = selectedGA != null
}
