/*
 * Declares page download and rendering: a stream of documents paired with their download progress,
 * per-page loading and thumbnail rendering, and import, prefetch, clear and delete operations
 * keyed by document ids. A callback set through setListener is told when versions load or are
 * deleted, and observeLoading exposes a current loading flag.
 */
package app.lookup.domain

import app.model.DocumentItem
import app.model.DocumentLinkData
import app.model.DownloadProgress
import app.model.FolderData
import app.model.PageDataResult
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import result.Result

interface PageDataRepository {
    fun observePages(): Flow<List<Pair<DocumentItem, DownloadProgress>>>
    fun setListener(listener: PageDataCallback)

    /**
     * priority defaults to true, so callers opt out rather than in.
     */
    suspend fun loadPageData(documentId: Long, versionId: Long, pageId: Long, priority: Boolean = true): PageDataResult?

    suspend fun fetchPageInfo(documentId: Long, versionId: Long): FolderData?
    suspend fun renderPageThumbnail(documentId: Long, revision: Long, pageNumber: Long, width: Int, height: Int): File?
    fun updateOrder(reorderedPages: List<DocumentLinkData>)
    suspend fun removePage(documentId: Long, versionId: Long)
    suspend fun importPages(data: CoroutineScope, documentId: Long, sync: Long)
    suspend fun prefetch(documentId: Long, sync: Long): Result<Unit>

    suspend fun clearPages(documentId: Long, sync: Long)
    suspend fun refresh()
    suspend fun deletePage(documentId: Long, pageId: Long)
    fun cancel()
    fun observeLoading(): StateFlow<Boolean>
    /**
     * isSyncing suspends, while observeLoading gives a current value without suspending.
     */
    suspend fun isSyncing(): Boolean

    interface PageDataCallback {
        suspend fun onVersionLoaded(versionId: Long)
        suspend fun onVersionDeleted(versionId: Long)
    }
}
