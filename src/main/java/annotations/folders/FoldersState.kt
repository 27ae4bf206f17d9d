/*
 * Immutable snapshot of the folder screen that FoldersController rebuilds on every upstream
 * emission; the defaults give an empty list and a hidden picker before data arrives.
 */
package annotations.folders

import app.model.AnnotationFolder as Folder

data class FoldersState(
    val folders: List<Folder> = emptyList(),
    val folderPickerState: FolderPickerState = FolderPickerState.Hidden,
    val defaultFolderId: String? = null,
    val expandedFolderId: String? = null,
) {
    /**
     * Whether the tree shows the actions of [folder].
     */
    fun isFolderExpanded(folder: Folder): Boolean = folder.id == expandedFolderId


    fun isDefaultFolder(folder: Folder): Boolean {
        return folder.id == defaultFolderId
    }
}
