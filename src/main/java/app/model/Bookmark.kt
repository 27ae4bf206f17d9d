package app.model

/**
 * A bookmark on a page with its attachments.
 */
data class Bookmark(
    val uuid: String,
    val page: Int,
    val attachments: List<Annotation2>
)
