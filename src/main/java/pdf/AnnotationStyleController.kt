package pdf

/**
 * Changes the style of the annotation being edited; the values come from the style popups.
 */
interface AnnotationStyleController {
    fun setColor(value: Int)
    fun setOpacity(value: Int)
    fun setThickness(value: Int)
}
