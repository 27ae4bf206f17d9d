/*
 * Loads one document version while holding the mutex from getPageMutexOf, marking it in progress,
 * then fetching page info to find its media ids. Pages, media and attachments are then loaded,
 * each step wrapped in handleLoadingExceptionsOf, before listeners are notified and the version is
 * marked loaded. On cancellation, the version's pages and media relations are deleted and the
 * exception is rethrown.
 */
package app.annotations

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock
import app.storage.MediaUri
import app.model.ExtendedLoadingStatus
import entity.MediaRelation

private suspend fun DocumentFilesRepositoryImpl.loadVersionBody(versionId: Long, contributionId: Long) {
    val mutex = getPageMutexOf(versionId)
    try {
        mutex.withLock {
            database.versionsDao().updateVersionState(versionId, ExtendedLoadingStatus.InProgressStatus)
            handleLoadingExceptionsOf(versionId) {
                fetchPageInfo(contributionId, versionId)
            }
            var mediaIds: List<Long> = emptyList()
            val pagesInfo = fetchPageInfo(contributionId, versionId)
            // When fetchPageInfo returns null, mediaIds stays empty, so loadMedia receives no ids
            // and mediaFilesToLoad is left unchanged.
            pagesInfo?.let {
                // Only media URIs count, and an unparsable one becomes 0L but still counts: three
                // pages with two media URIs, one unparsable, give mediaIds [id, 0] and
                // mediaFilesToLoad 2.
                mediaIds = it.pages.filter { s -> MediaUri.isMediaUri(s.uri) }
                    .map { s -> MediaUri.parseMediaId(s.uri) ?: 0L }
                database.documentFilesDao().updateLoadingInfo(versionId, mediaFilesToLoad = mediaIds.count())
            }
            handleLoadingExceptionsOf(versionId) {
                loadPages(contributionId, versionId)
            }
            handleLoadingExceptionsOf(versionId) {
                loadMedia(versionId, contributionId, mediaIds)
            }
            handleLoadingExceptionsOf(versionId) {
                loadAttachments(contributionId, versionId)
            }

            // The flag stays set while the listeners handle the freshly loaded version.
            database.documentFilesDao().updateLoadingInfo(versionId, isNotifyingListeners = true)
            for (listener in versionLoadedListeners) {
                listener.onVersionLoaded(versionId)
            }
            database.documentFilesDao().updateLoadingInfo(versionId, isNotifyingListeners = false)
            database.versionsDao().updateVersionState(versionId, ExtendedLoadingStatus.LoadedStatus)
        }
    } catch (e: CancellationException) {
        Log.e("DocumentFilesRepository", "cancellationException", e)
        // Clears the pages and media of this version only.
        database.pagesDao().getVersionPages(versionId).forEach { database.pagesDao().deleteVersionPage(it) }
        database.mediaDao().getMediaForDocument(versionId).forEach { database.mediaDao().deleteMediaDocument(MediaRelation(it.id, versionId)) }
        e.printStackTrace()
        // Rethrowing keeps the cancellation propagating to the calling coroutine after the
        // cleanup.
        throw e
    }
}
