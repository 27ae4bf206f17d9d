package de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.AccountRepository
import app.lookup.domain.ItemRepository
import app.model.AnnotationFolder
import dagger.hilt.android.lifecycle.HiltViewModel
import de.peltetro.lookup.ui.reader.page_share.QrCode
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.Result

/**
 * Shares an annotation folder of the reader (route argument "annotation_folder_uuid"): a folder
 * not shared yet gets its link from the server under the name the reader types; of a folder
 * already shared the server's link is fetched. The link is drawn as a QR code.
 * The generated component hands it the account repository too, which nothing here reads.
 */
@HiltViewModel
class AnnotationFolderShareViewModel @Inject constructor(
    private val annotationRepository: ItemRepository,
    accountRepository: AccountRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val folderUuid: String = checkNotNull(savedStateHandle["annotation_folder_uuid"])

    private val _state = MutableStateFlow<AnnotationFolderShareState?>(null)
    val state: StateFlow<AnnotationFolderShareState?> = _state

    init {
        viewModelScope.launch {
            annotationRepository.observeCategory(folderUuid).collect { folder ->
                val current = _state.value ?: AnnotationFolderShareState()
                _state.value = current.copy(folder = folder)
                // A folder shared before this screen opened: its link comes from the server.
                if (folder != null && folder.isShared && current.link == null && !current.isGenerating && !current.isLoading) {
                    fetchLink(folder)
                }
            }
        }
    }

    private fun fetchLink(folder: AnnotationFolder) {
        _state.update { it?.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = annotationRepository.fetchPath(folder)) {
                is Result.Success -> _state.update { it?.copy(link = result.value) }
                is Result.Failure -> _state.update { it?.copy(isLoading = false, error = result.error) }
            }
        }
    }

    fun onSharingNameInputChanged(name: String) {
        _state.update { it?.copy(sharingName = name) }
    }

    /** Shares [folder] under the typed name; the server answers with its link. */
    fun generateLink(folder: AnnotationFolder) {
        val name = _state.value?.sharingName ?: return
        _state.update { it?.copy(isGenerating = true) }
        viewModelScope.launch {
            when (val result = annotationRepository.renameCategory(folder, name)) {
                // Loading until the link's QR code is drawn.
                is Result.Success -> _state.update { it?.copy(isGenerating = false, isLoading = true, link = result.value) }
                is Result.Failure -> _state.update { it?.copy(isGenerating = false, error = result.error) }
            }
        }
    }

    /** Draws [link] as a QR code of the given size in pixels; nothing until the link is known. */
    fun updateQrCode(link: String?, width: Int, height: Int) {
        if (link == null) return
        viewModelScope.launch {
            val bitmap = withContext(Dispatchers.Default) { QrCode.encode(link, width, height) }
            _state.update { it?.copy(qrCode = bitmap, isLoading = false) }
        }
    }

    fun clearError() {
        _state.update { it?.copy(error = null) }
    }
}
