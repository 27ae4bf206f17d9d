/*
 * Turns the repository's stream of queued versions and their progress into state for the downloads
 * screen. It passes pause and delete to the repository as coroutines in the view model's scope.
 */
package de.peltetro.lookup.ui.main.library.downloads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.PageDataRepository
import app.model.DocumentItem
import app.model.DownloadProgress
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

    /**
     * Eagerly begins collecting when the view model is created, and the value is an empty list
     * until the first emission.
     */
    val downloads: StateFlow<List<Pair<DocumentItem, DownloadProgress>>> =
        documentFilesRepository.observePages().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun pause(version: DocumentItem) {
        // Pausing calls clearPages with the version's document id and version id.
        viewModelScope.launch { documentFilesRepository.clearPages(version.documentId, version.id) }
    }

    fun delete(version: DocumentItem) {
        // Deleting calls deletePage with the same two ids as pausing.
        viewModelScope.launch { documentFilesRepository.deletePage(version.documentId, version.id) }
    }
}
