package app.model

/**
 * Where an annotation sits: from a word on one page to a word on the same or a later page (page
 * indexes from 0, word indexes into the page's words, both ends inclusive), with the annotated text.
 */
data class AnnotationPlace2(
    val annotationUuid: AnnotationCacheUuid,
    val startPage: Int,
    val endPage: Int,
    val startWordIndex: Int,
    val endWordIndex: Int,
    val text: String
) {
    /**
     * The page label shown for the annotation, 1-based: "3" or, over several pages, "3-4".
     */
    val pages: String
        get() = if (startPage == endPage) "${startPage + 1}" else "${startPage + 1}-${endPage + 1}"
}

/**
 * The uuid of an annotation.
 */
typealias AnnotationCacheUuid = String
