package annotations.folders

import app.model.AnnotationFolder as Folder
import app.model.PlacedAnnotation
import kotlinx.collections.immutable.ImmutableList

/**
 * The folder picker of one annotation: hidden, or shown for [Visible.annotation] with all folders.
 */
sealed class FolderPickerState {
    data object Hidden : FolderPickerState()
    data class Visible(val annotation: PlacedAnnotation, val folders: ImmutableList<Folder>) : FolderPickerState()
}
