package de.peltetro.lookup.ui.main.library.downloads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.PageDataRepository
import app.model.DocumentItem
import app.model.DownloadProgress
import app.model.ExtendedLoadingStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The downloads screen (library/downloads, menu/downloadManager): the versions in the download
 * queue with their progress; pauses or deletes one. Resuming starts [DownloadService] again.
 */
@HiltViewModel
class LibraryDownloadsViewModel @Inject constructor(
    private val documentFilesRepository: PageDataRepository,
) : ViewModel() {

    val downloads: StateFlow<List<Pair<DocumentItem, DownloadProgress>>> =
        documentFilesRepository.observePages().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun pause(version: DocumentItem) {
        viewModelScope.launch { documentFilesRepository.clearPages(version.documentId, version.id) }
    }

    /** A finished download loses its files, as the card's Delete does; any other leaves the queue. */
    fun delete(version: DocumentItem) {
        viewModelScope.launch {
            if (version.status == ExtendedLoadingStatus.LoadedStatus) {
                documentFilesRepository.removePage(version.documentId, version.id)
            } else {
                documentFilesRepository.deletePage(version.documentId, version.id)
            }
        }
    }
}
