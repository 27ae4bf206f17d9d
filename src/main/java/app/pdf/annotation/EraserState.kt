/*
 * Collects the annotations that the eraser has marked for deletion.
 */
package app.pdf.annotation

import app.model.Annotation2

data class EraserState(
    val annotationsToDelete: List<Annotation2> = emptyList()
) {
    val empty : Boolean = annotationsToDelete.isEmpty()

    /**
     * Returns the first annotation whose uuid matches, or null when none does.
     */
    fun findAnnotationByUuid(uuid: String): Annotation2?{
        return annotationsToDelete.firstOrNull { it.uuid == uuid }
    }
}
