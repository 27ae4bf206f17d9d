package de.peltetro.lookup.ui.main.library.details.toc

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.DocumentsRepository
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The table of contents opened from a publication's details
 * (library/details/toc/{document_id}/{version_id}): the document and the version whose contents
 * the TOC tab lists.
 */
@HiltViewModel
class TableOfContentViewModel @Inject constructor(
    documentsRepository: DocumentsRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    val documentId: Long = savedStateHandle.get<Long>("document_id")!!
    val versionId: Long = savedStateHandle.get<Long>("version_id")!!

    /** Null until both are read, and while the document or the version is missing. */
    val state: StateFlow<Pair<DocumentLinkData, DocumentVersionExtended>?> =
        documentsRepository.observeFolder(documentId)
            .map { document ->
                document?.let { documentsRepository.getDocumentDetails(versionId)?.let { version -> document to version } }
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
