package app.pdf.annotation

/**
 * Where a page stands on screen: its top left corner in view pixels ([x], [y]) and the view
 * pixels one page point takes ([scale], zoom included); the page's size in page points ([width],
 * [height]). Page points count from the page's top left corner, as the word boxes do.
 */
data class PagePosition2(
    val x: Float = 0f,
    val y: Float = 0f,
    val scale: Float = 1f,
    val width: Float = 1f,
    val height: Float = 1f
)
