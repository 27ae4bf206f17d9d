/*
 * Bridges folder UI actions to the annotations view model. It combines the annotation store, the
 * folder list, a locally held selected annotation id, the repository's observed status and the
 * expanded folder id into one FoldersState stream. Most actions either launch a repository call in
 * the view model's scope or write a one-shot FolderEffect to viewModel.events for the host UI to
 * consume. The selected annotation id is the only state owned here, and it alone decides which
 * annotation the folder picker shows.
 */
package annotations.folders

import androidx.lifecycle.viewModelScope
import annotations.AnnotationsViewModel
import annotations.viewmodel.FolderAction
import annotations.viewmodel.FolderEffect
import result.Result
import app.model.AnnotationFolder as Folder
import app.model.PlacedAnnotation
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FoldersController(
    val viewModel: AnnotationsViewModel
) {

    /**
     * Id of the annotation whose folder picker is open; null keeps the picker hidden.
     */
    private val selectedAnnotationId = MutableStateFlow<String?>(null)

    /**
     * Fed unchanged into FoldersState.defaultFolderId, so isDefaultFolder compares each folder
     * against whatever this status flow emits.
     */
    private val defaultFolderId: Flow<String?> = viewModel.repository.observeStatus()

    /**
     * combine emits only once all five sources have emitted, so FoldersState() with a hidden
     * picker is exposed until then. Eagerly starts collecting when the controller is built.
     */
    val state: StateFlow<FoldersState> = combine(
        viewModel.annotationsStore.state,
        viewModel.folders,
        selectedAnnotationId,
        defaultFolderId,
        viewModel.expandedFolderId,
    ) { annotationState, folders, selectedAnnotationId, defaultFolderId, expandedFolderId ->
        FoldersState(
            folders = folders,
            folderPickerState = annotationState.filteredItems?.find { it.uuid == selectedAnnotationId }
                .let {
                    // The picker is hidden when nothing is selected, when filteredItems is null,
                    // or when the selected annotation is filtered out. The id is not cleared in
                    // that case, so the picker reappears once that annotation passes the filter
                    // again.
                    if (it == null) {
                        FolderPickerState.Hidden
                    } else {
                        FolderPickerState.Visible(
                            annotation = it,
                            folders = folders.toImmutableList()
                        )
                    }
                },
            defaultFolderId = defaultFolderId,
            expandedFolderId = expandedFolderId,
        )
    }.stateIn(
        scope = viewModel.viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = FoldersState(),
    )

    fun addAnnotationFolder(title: String) {
        // Dismiss is emitted only after removeEntry returns; if that call throws, no effect is
        // sent.
        viewModel.viewModelScope.launch {
            viewModel.repository.removeEntry(title)
            viewModel.events.value = FolderEffect.Dismiss
        }
    }

    fun deleteAnnotationFolder(folder: Folder) {
        viewModel.viewModelScope.launch {
            viewModel.repository.removeFile(folder)
        }
    }

    fun clearSelectedAnnotation() {
        selectedAnnotationId.value = null
    }

    fun openFolder(folder: Folder) {
        // Clears the view model's error before handing the folder to the host UI.
        viewModel.clearError()
        viewModel.events.value = FolderEffect.OpenFolder(folder)
    }

    fun onFolderEditRequested(folder: Folder) {
        viewModel.dispatch(FolderAction.Edit(folder))
    }

    fun onFolderDeleteRequested(folder: Folder) {
        viewModel.dispatch(FolderAction.Delete(folder))
    }

    fun onFolderShareRequested(folder: Folder) {
        viewModel.dispatch(FolderAction.Share(folder))
    }

    fun selectAnnotation(annotation: PlacedAnnotation) {
        selectedAnnotationId.value = annotation.uuid
    }

    /**
     * Checks whether sharing is available before asking the host UI to
     * share [folder].
     */
    fun requestFolderShare(folder: Folder) {
        viewModel.clearError()
        viewModel.viewModelScope.launch {
            // first() reads shareability once, at the time of the request, so later changes do not
            // re-run this check.
            val shareability = viewModel.shareability.first()
            if (shareability.isShareable) {
                viewModel.events.value = FolderEffect.ShareFolder(folder)
            } else {
                viewModel.events.value = FolderEffect.ShareUnavailable
            }
        }
    }

    fun setAnnotationFolders(annotation: PlacedAnnotation, folderIds: List<String>) {
        viewModel.viewModelScope.launch {
            // folderIds is forwarded as given, so an empty list or duplicate ids reach the
            // repository unchanged.
            viewModel.repository.assignTags(annotation, folderIds)
        }
    }

    fun setDefaultAnnotationFolder(folder: Folder) {
        viewModel.viewModelScope.launch {
            viewModel.repository.deleteCategory(folder)
        }
    }

    fun stopFolderSharing(folder: Folder) {
        viewModel.viewModelScope.launch {
            viewModel.clearError()
            // A Failure result becomes a ShowError effect and any other result emits nothing. In
            // both cases isBusy drops back to false after the call returns.
            viewModel.isBusy.value = true
            when (val result = viewModel.repository.uploadAttachment(folder)) {
                is Result.Failure -> viewModel.events.value = FolderEffect.ShowError(result.error)
                else -> Unit
            }
            viewModel.isBusy.value = false
        }
    }

    fun unsubscribeFromAnnotationFolder(folder: Folder) {
        viewModel.viewModelScope.launch {
            // Same busy and failure handling as stopFolderSharing, but the error is not cleared
            // first.
            viewModel.isBusy.value = true
            when (val result = viewModel.repository.publishCategory(folder)) {
                is Result.Failure -> viewModel.events.value = FolderEffect.ShowError(result.error)
                else -> Unit
            }
            viewModel.isBusy.value = false
        }
    }

    fun updateFolderTitle(folder: Folder, title: String) {
        viewModel.viewModelScope.launch {
            // Sends a copy carrying the new name, so the caller's folder instance keeps its old
            // name.
            viewModel.repository.removeCategory(folder.copy(name = title))
        }
    }
}
