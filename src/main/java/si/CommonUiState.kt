package si

import app.model.AnnotationFolder

/**
 * What the annotation tree's rows share: the folder settings.
 */
data class CommonUiState(val folderSettings: FolderSettings)

/**
 * The folder whose actions the tree shows ([expandedFolderId]); the others offer a button that
 * shows theirs.
 */
data class FolderSettings(val expandedFolderId: String?) {
    fun canExpandContent(folder: AnnotationFolder): Boolean = folder.id != expandedFolderId
}
