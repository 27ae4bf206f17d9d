package de.peltetro.lookup.ui.reader.page_share

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.DocumentsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.Result

/**
 * Shares one page of a version: asks the server for the page's link and draws it as a QR code.
 * The reader's page index comes as "currentPage"; the server and the screen count pages from 1.
 */
@HiltViewModel
class PageShareViewModel @Inject constructor(
    private val documentsRepository: DocumentsRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val versionId: Long = checkNotNull(savedStateHandle["version_id"])
    private val pageNumber: Int = (savedStateHandle.get<Int>("currentPage") ?: -1) + 1

    private val _state = MutableStateFlow<PageShareState?>(null)
    val state: StateFlow<PageShareState?> = _state

    init {
        viewModelScope.launch {
            val title = documentsRepository.getDocumentDetails(versionId)?.title.orEmpty()
            _state.value = PageShareState(page = SharedPage(title, pageNumber.toLong()), isLoading = true)
            _state.value = when (val result = documentsRepository.fetchDocumentUrl(versionId, pageNumber)) {
                is Result.Success -> _state.value?.copy(link = result.value)
                is Result.Failure -> _state.value?.copy(isLoading = false, error = result.error)
            }
        }
    }

    /** Draws [link] as a QR code of the given size in pixels; nothing until the link is known. */
    fun generateQrCode(link: String?, width: Int, height: Int) {
        if (link == null) return
        viewModelScope.launch {
            val bitmap = withContext(Dispatchers.Default) { QrCode.encode(link, width, height) }
            _state.update { it?.copy(qrCode = bitmap, isLoading = false) }
        }
    }

    fun dismissError() {
        _state.update { it?.copy(error = null) }
    }
}
