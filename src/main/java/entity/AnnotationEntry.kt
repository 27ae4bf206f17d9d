package entity

/**
 * An annotation row as the list queries return it: uuid, display order and the number of its
 * attachments.
 */
data class AnnotationEntry(
    val uuid: String,
    val displayOrder: Int,
    val attachmentCount: Int,
)
