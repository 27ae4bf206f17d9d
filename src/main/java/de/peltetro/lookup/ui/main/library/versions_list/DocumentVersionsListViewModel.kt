/*
 * Builds a screen state for one version of one document, identified by the document_id and
 * version_id keys in the saved state. It also launches repository calls that remove downloaded
 * versions or send a version's inverted favorite flag. The document flow from observeFolder passes
 * through VersionFlow, which builds a LibraryItem for the selected version. stateIn keeps the
 * latest result in versions, starting at null. deleteAllDownloadedVersions reads that cached
 * value, so it does nothing until a non-null state has arrived.
 */
package de.peltetro.lookup.ui.main.library.versions_list

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.library.LibraryItem
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.PageDataRepository
import app.model.DocumentItem
import app.model.DocumentLinkData
import app.model.ExtendedLoadingStatus
import app.ui.versions.DocumentVersionsListState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The versions list of one document (library/versionsList/{document_id}/{version_id}): deletes one
 * downloaded version or all of them and stars a version.
 */
@HiltViewModel
class DocumentVersionsListViewModel @Inject constructor(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: PageDataRepository,
    state: SavedStateHandle
) : ViewModel() {
    /**
     * Both keys must be present in the saved state, or the !! throws while the view model is being
     * built.
     */
    private val documentId: Long = state.get<Long>("document_id")!!
    private val versionId: Long = state.get<Long>("version_id")!!

    private val document: Flow<DocumentLinkData?> = documentsRepository.observeFolder(documentId)

    val versions: StateFlow<DocumentVersionsListState?> = VersionFlow(
        document,
        this,
    ).stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        null
    )

    fun deleteAllDownloadedVersions() {

        // This returns without launching when no state has arrived yet or the document flow last
        // emitted null.
        val libraryItem = versions.value?.libraryItem ?: return

        viewModelScope.launch {
            // Only versions with LoadedStatus are passed to removePage, one after another inside
            // this single coroutine.
            libraryItem.versions.forEach { version ->
                if (version.status == ExtendedLoadingStatus.LoadedStatus)
                    documentFilesRepository.removePage(
                        libraryItem.document.id,
                        version.id
                    )
            }
        }
    }

    /**
     * The ids come from the caller, not from the saved-state ids, so any document's version can be
     * removed here.
     */
    fun deleteVersion(documentId: Long, versionId: Long) {
        viewModelScope.launch {
            documentFilesRepository.removePage(
                documentId = documentId,
                versionId = versionId
            )
        }
    }

    fun toggleFavorite(version: DocumentItem) {
        viewModelScope.launch {
            // This sends the version id together with the negation of isFavorite, so a version
            // whose flag is true sends false.
            documentsRepository.deleteDocuments(
                listOf(version.id),
                !version.isFavorite
            )
        }
    }


    // Maps the document to the list state of the selected version; a missing document maps to null.
    private class VersionFlow(
        private val upstream: Flow<DocumentLinkData?>,
        private val model: DocumentVersionsListViewModel,
    ) : Flow<DocumentVersionsListState?> {

        override suspend fun collect(collector: FlowCollector<DocumentVersionsListState?>) {
            // Each upstream value is mapped and forwarded by VersionFlowMapper within the same
            // collection.
            upstream.collect(VersionFlowMapper(collector, model))
        }

        private class VersionFlowMapper(
            private val collector: FlowCollector<DocumentVersionsListState?>,
            private val model: DocumentVersionsListViewModel,
        ) :
            FlowCollector<DocumentLinkData?> {
            override suspend fun emit(value: DocumentLinkData?) {
                val result: DocumentVersionsListState? =
                    value?.let {
                        // first throws if the document has no version whose id equals the saved
                        // versionId.
                        val version = it.versions.first { it.id == model.versionId }
                        DocumentVersionsListState(LibraryItem.create(it, version))
                    }
                // A null document emits null, the same value that stateIn starts with.
                collector.emit(result)
            }
        }
    }
}
