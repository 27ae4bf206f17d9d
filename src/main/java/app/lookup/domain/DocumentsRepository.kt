/*
 * Declares the document store and gives it one default: observeAll derives own, fully loaded
 * documents from the folder stream. Each folder emission passes through a private collector that
 * flattens the folders' versions into one filtered list and forwards it downstream, so observeAll
 * emits whenever observeFolders emits. The remaining members are abstract queries, streams and
 * mutations keyed by document, folder, version, page and user ids.
 */
package app.lookup.domain

import app.model.DocumentItem
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.ExtendedLoadingStatus
import result.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

interface DocumentsRepository {
    fun observeDocuments(): Flow<List<DocumentItem>>
    /**
     * Builds a cold Flow by hand: nothing runs until collect is called, and each collector starts
     * its own collection of observeFolders.
     */
    fun observeAll(): Flow<List<DocumentItem>> = object : Flow<List<DocumentItem>> {
        override suspend fun collect(collector: FlowCollector<List<DocumentItem>>) {
            observeFolders().collect(DocumentsFilterCollector(collector))
        }
    }

    // Flattens the folders' documents, keeping only own documents that have finished loading.
    private class DocumentsFilterCollector(
        private val downstream: FlowCollector<List<DocumentItem>>
    ) : FlowCollector<List<DocumentLinkData>> {
        override suspend fun emit(value: List<DocumentLinkData>) {
            val mapped = mutableListOf<DocumentItem>()
            // Example: folders with versions [own loaded, own still loading] and [not own, loaded]
            // yield a one-item list; an empty folder list still emits an empty list.
            value.forEach { folder ->
                mapped.addAll(folder.versions.filter { it.own && it.status == ExtendedLoadingStatus.LoadedStatus })
            }
            downstream.emit(mapped)
        }
    }

    fun observeIsStarred(versionId: Long, documentId: Long, pageId: Long): Flow<Boolean>
    fun observeIsShared(documentId: Long, folderId: Long, userId: Long): Flow<Boolean>
    fun observeFolders(): Flow<List<DocumentLinkData>>
    fun observeDocument(documentId: Long): Flow<DocumentItem?>
    fun addFilter(callback: DocumentsFilterCallback)
    fun observeCount(folderId: Long): Flow<Int>
    suspend fun getDocumentDetails(documentId: Long): DocumentVersionExtended?
    suspend fun deleteDocuments(documentIds: List<Long>, force: Boolean)
    suspend fun fetchDocumentUrl(documentId: Long, revision: Int): Result<String>
    suspend fun syncAll(): Result<Unit>
    fun observeDocumentIds(folderId: Long, userId: Long): Flow<List<Long>>
    fun observeFolder(folderId: Long): Flow<DocumentLinkData?>
    fun observeChildIds(folderId: Long, userId: Long): Flow<List<Long>>
    suspend fun moveDocument(documentId: Long, targetFolderId: Int)

    interface DocumentsFilterCallback {
        suspend fun onFilterChanged(showNotes: Boolean): Boolean
    }
}
