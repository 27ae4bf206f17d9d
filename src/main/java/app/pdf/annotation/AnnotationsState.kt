/*
 * Holds the annotation panel state: the annotations matched at a position, their attachment lists,
 * the current selection, pending add dialogs and folder-picker flags. The selection and the
 * attachment limits are derived once at construction, so every copy() recomputes them.
 */
package app.pdf.annotation

import api.ApiError
import app.model.Annotation2
import app.model.Annotation2.Audio as AudioAnnotation
import app.model.Annotation2.Image as ImageAnnotation
import app.model.Annotation2.Weblink as LinkAnnotation
import app.model.Annotation2.Note as NoteAnnotation
import app.model.Annotation2.Pdf as PdfAnnotation
import app.model.PlacedAnnotation

data class AnnotationsState(
    val matchedAnnotationsList: List<PlacedAnnotation> = emptyList(),
    val matchedAnnotationsAttachments : List<List<Annotation2>> = emptyList(),
    val selectedAnnotationIndex: Int? = null,
    val addNoteAnnotation: PlacedAnnotation? = null,
    val addImageAnnotation: PlacedAnnotation? = null,
    val addAudioAnnotation: PlacedAnnotation? = null,
    val addLinkAnnotation: PlacedAnnotation? = null,
    val addPdfAnnotation: PlacedAnnotation? = null,
    val addToFolderAnnotation: PlacedAnnotation? = null,
    val interactionError: ApiError? = null,
    val displayAnnotationFolderPicker: Boolean = false,
    val displayAnnotationFolderCreationDialog: Boolean = false,
    val overlappingError: Boolean = false
) {
    /**
     * Uses the same index as matchedAnnotationsList, so both lists must stay parallel and the
     * index must be within range, or construction fails; null when nothing is selected.
     */
    val selectedAttachments : List<Annotation2>? = selectedAnnotationIndex?.let { matchedAnnotationsAttachments[it] }
    /**
     * False both when nothing is selected and when the selection has an empty attachment list.
     */
    val hasAttachments : Boolean = selectedAttachments!=null&&selectedAttachments.isNotEmpty()
    // at most 5 attachments of each kind per annotation
    val canAddImages : Boolean = (selectedAttachments?.count { it is ImageAnnotation } ?: 0) < 5
    /**
     * With nothing selected every count is 0, so each add flag is true; with five image
     * attachments, canAddImages becomes false.
     */
    val canAddNotes : Boolean = (selectedAttachments?.count { it is NoteAnnotation } ?: 0) < 5
    val canAddAudios : Boolean = (selectedAttachments?.count { it is AudioAnnotation } ?: 0) < 5
    val canAddLinks : Boolean = (selectedAttachments?.count { it is LinkAnnotation } ?: 0) < 5
    val canAddPdfs : Boolean = (selectedAttachments?.count { it is PdfAnnotation } ?: 0) < 5
    val selectedAnnotation: PlacedAnnotation? = selectedAnnotationIndex?.let { matchedAnnotationsList[it] }
    val hasSelectedAnnotation : Boolean = selectedAnnotation!=null
}
