package entity

/**
 * An annotation row as the page and single-annotation queries return it. The page query gives
 * displayOrder, the single-annotation query gives createdDate; the other one stays null.
 */
data class AnnotationView(
    val uuid: String,
    val displayOrder: Int?,
    val createdDate: Long?,
    val attachmentCount: Int,
)
