package pdf

/**
 * Changes the style of the text box being written; the values come from the text style popups.
 */
interface TextStyleController {
    fun setFontSize(value: Int)
    fun setFontColor(value: Int)
    fun setBorderThickness(value: Int)
    fun setBorderColor(value: Int)
    fun setBackgroundColor(value: Int)
}
