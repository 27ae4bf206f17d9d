/*
 * One contents entry; a negative pageNumber means no page number is shown.
 */
package app.ui.toc

data class ContentsItem(
    val pageNumber: Int,
    val caption: String,
    val key: String,
    val nestingLevel: Int
)
