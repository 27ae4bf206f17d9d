package app.model

/**
 * An annotation folder. Annotations can sit in several folders; a folder can be shared with
 * others.
 */
data class AnnotationFolder(
    val id: String,
    val name: String?,
    val isFlagged: Boolean = false,
    val isShared: Boolean = false,
    val description: String? = null
)
