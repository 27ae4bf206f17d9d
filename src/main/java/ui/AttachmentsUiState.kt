package ui

import api.ApiError
import app.model.AnnotationFolder
import app.model.PlacedAnnotation

/**
 * What the attachments screen shows of one annotation: the annotation, all folders (sorted), the
 * error of a failed attachment, and whether the note editor and the folder picker are open.
 */
data class AttachmentsUiState(
    val folders: List<AnnotationFolder>,
    val placedAnnotation: PlacedAnnotation,
    val selectedAttachment: ApiError?,
    val isNoteEditorVisible: Boolean,
    val isFolderPickerVisible: Boolean,
)
