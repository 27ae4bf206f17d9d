/*
 * Freehand drawing state: the current path plus its stroke thickness, opacity and colour.
 */
package app.pdf.annotation

import app.model.GaPath

data class DrawingState(val path:GaPath = GaPath(),
                        val thickness: Int = 0,
                        val opacity: Int = 0,
                        val color : Int = 0) {
    /**
     * Computed once from the path's operations when the state is built.
     */
    val pathEmpty:Boolean = path.operationsList.isEmpty()
}
