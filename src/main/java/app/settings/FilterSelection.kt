package app.settings

import kotlinx.serialization.Serializable

/**
 * The annotation filter of the reader: the folder names, attachment types and annotation
 * types (colours and line styles) to show. An empty group lets every annotation through.
 */
@Serializable
data class FilterSelection(
    val folders: List<String?> = emptyList(),
    val attachmentTypes: Set<AttachmentType> = emptySet(),
    val annotationTypes: Set<AnnotationTypeFilter> = emptySet()
) {
    /**
     * True when any group limits the annotations.
     */
    val isFilterActive: Boolean
        get() = folders.isNotEmpty() || attachmentTypes.isNotEmpty() || annotationTypes.isNotEmpty()
}

/**
 * Attachment filter: annotations with notes, pictures, sounds, web links or PDFs, or those with
 * no attachment at all (ONLY_MARKS).
 */
@Serializable
enum class AttachmentType {
    NOTES,
    PICTURES,
    SOUNDS,
    WEBLINKS,
    PDF,
    ONLY_MARKS
}

/**
 * Annotation type filter: a marking colour or a line style.
 */
@Serializable
enum class AnnotationTypeFilter {
    YELLOW,
    PINK,
    GREEN,
    BLUE,
    UNDERLINE,
    STRIKETHROUGH
}
