package de.peltetro.lookup.ui.main.library.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.favorites.toggleFavoriteItem
import app.library.LibraryItem
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.PageDataRepository
import app.model.ExtendedLoadingStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import publicationdetails.PublicationDetailsState

/**
 * The details of a publication (library/details/{document_id}?version={version_id}): the library
 * item of the document at the given version (its latest one, as LibraryItem's latestVersion, when
 * the version is -1), and whether a downloaded version has a table of contents; stars the item and
 * deletes its versions.
 */
@HiltViewModel
class PublicationDetailsViewModel @Inject constructor(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: PageDataRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val documentId: Long = savedStateHandle.get<Long>("document_id")!!
    private val versionId: Long = savedStateHandle.get<Long>("version_id") ?: -1L

    /** Null until the document is read, and while it is missing or has no versions. */
    val state: StateFlow<PublicationDetailsState?> = documentsRepository.observeFolder(documentId)
        .map { document ->
            val version = document?.versions?.let { versions ->
                versions.firstOrNull { it.id == versionId } ?: versions.maxByOrNull { it.id }
            } ?: return@map null
            val libraryItem = LibraryItem.create(document, version)
            // The contents come with a version's downloaded data.
            val hasToc = libraryItem.latestReadyVersion?.let {
                documentFilesRepository.fetchPageInfo(documentId, it.id)?.contents?.isNotEmpty()
            } ?: false
            PublicationDetailsState(libraryItem, hasToc)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun title(libraryItem: LibraryItem): String = libraryItem.title

    fun toggleFavorite() {
        val libraryItem = state.value?.libraryItem ?: return
        viewModelScope.launch { toggleFavoriteItem(documentsRepository, libraryItem) }
    }

    /** Removes every version of the item that is loaded or in the download queue. */
    fun delete() {
        val libraryItem = state.value?.libraryItem ?: return
        viewModelScope.launch {
            libraryItem.versions
                .filter { it.status != ExtendedLoadingStatus.NoneStatus }
                .forEach { documentFilesRepository.deletePage(it.documentId, it.id) }
        }
    }
}
