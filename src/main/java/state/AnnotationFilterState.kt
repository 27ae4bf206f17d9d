package state

import app.model.AnnotationFolder
import app.settings.AnnotationTypeFilter
import app.settings.AttachmentType

/**
 * What the annotation filter screen shows: every folder, the folders the filter keeps, and the
 * chosen attachment and annotation types.
 */
data class AnnotationFilterState(
    val unfilteredAnnotations: List<AnnotationFolder>,
    val filteredAnnotations: List<AnnotationFolder>,
    val attachmentTypes: Set<AttachmentType>,
    val annotationTypes: Set<AnnotationTypeFilter>,
)
