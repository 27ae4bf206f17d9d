package app.model

/**
 * A placed annotation with its attachments (notes, images, sounds, links, PDFs, drawings).
 */
data class AnnotationWithAttachments(
    val placed: PlacedAnnotation,
    val attachments: List<Annotation2>
)
