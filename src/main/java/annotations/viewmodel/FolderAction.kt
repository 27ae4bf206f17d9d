package annotations.viewmodel

import api.ApiError
import app.model.AnnotationFolder as Folder

/**
 * What the reader asks of a folder in the annotations tab.
 */
sealed class FolderAction {
    data class Edit(val folder: Folder) : FolderAction()
    data class Delete(val folder: Folder) : FolderAction()
    data class Share(val folder: Folder) : FolderAction()
}

/**
 * What the annotations tab shows or does once after a folder action.
 */
sealed class FolderEffect {
    data object Dismiss : FolderEffect()
    data class OpenFolder(val folder: Folder) : FolderEffect()
    data class ShareFolder(val folder: Folder) : FolderEffect()
    data object ShareUnavailable : FolderEffect()
    data class ShowError(val error: ApiError) : FolderEffect()
}
