package app.annotations

import android.net.Uri
import app.lookup.domain.AccountRepository
import app.lookup.domain.ItemRepository
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.LinkHandler
import app.lookup.domain.PageDataRepository
import app.model.AccessStatus
import app.model.DeepLinkResult
import app.model.DocumentItem
import app.model.ExtendedLoadingStatus
import result.Result
import app.usecase.SyncLibraryUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Resolves an incoming link into a single DeepLinkResult and publishes it through one state flow,
 * trying the version fragment, then the documentID query, then the agsu query.
 */
class DeepLinkRepository(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: PageDataRepository,
    private val accountRepository: AccountRepository,
    private val annotationRepository: ItemRepository,
    private val syncLibraryUseCase: SyncLibraryUseCase
) : LinkHandler {

    /**
     * Holds the latest resolved link, or null when nothing is pending; processLink and reset are
     * the only writers.
     */
    private val stateFlow = MutableStateFlow<DeepLinkResult?>(null)

    /**
     * Collectors observe the same flow that processLink writes to, exposed read-only.
     */
    override fun observeLinks(): StateFlow<DeepLinkResult?> {
        return stateFlow
    }

    /**
     * StateFlow does not re-emit a value equal to the current one, so clearing to null lets an
     * equal result published later reach collectors again.
     */
    override fun reset() {
        stateFlow.value = null
    }

    /**
     * Each outcome is written to stateFlow instead of returned; every path ends with exactly one
     * assignment.
     */
    override suspend fun processLink(uri: Uri, useSynchronizeStrategy: Boolean) {
        if (useSynchronizeStrategy) {
            val syncResult = syncLibraryUseCase.sync()
            // A sync reader error stops resolution for every link kind and always yields a
            // DocumentLink with Denied.
            if (syncResult.readerError != null) {
                stateFlow.value = DeepLinkResult.DocumentLink(
                    uri = uri,
                    accessStatus = AccessStatus.Denied(syncResult.readerError)
                )
                return
            }
        }

        // Any fragment starting with "doc/" yields a non-null result, so such links never reach
        // the query-parameter checks below.
        val versionDocMatch = processVersionLink(uri)
        if (versionDocMatch != null) {
            stateFlow.value = versionDocMatch
            return
        }

        val docMatch = processDocumentLink(uri)
        if (docMatch != null) {
            stateFlow.value = docMatch
            return
        }

        val folderMatch = processAnnotationsFolderLink(uri)
        // A null folder result, whether from an absent agsu parameter or an unhandled Result
        // branch, becomes Missing.
        stateFlow.value = folderMatch ?: DeepLinkResult.DocumentLink(
            uri = uri,
            accessStatus = AccessStatus.Missing
        )
    }

    private suspend fun processAnnotationsFolderLink(uri: Uri): DeepLinkResult? {
        val folderId = uri.getQueryParameter("agsu") ?: return null
        // Only the first emitted verification value is read; unverified accounts get NotVerified
        // without fetching the folder.
        val isVerified = accountRepository.observeIsVerified().first()
        if (!isVerified) {
            return DeepLinkResult.AnnotationsFolderLink(
                uri = uri,
                annotationFolderEid = folderId,
                folder = null,
                accessStatus = AccessStatus.NotVerified
            )
        }
        // Success fills folder with no access status; Failure carries the error; any other Result
        // subtype returns null.
        return when (val result = annotationRepository.fetchNameAndType(folderId)) {
            is Result.Success -> {
                DeepLinkResult.AnnotationsFolderLink(
                    uri = uri,
                    annotationFolderEid = folderId,
                    folder = result.value,
                    accessStatus = null
                )
            }
            is Result.Failure -> {
                DeepLinkResult.AnnotationsFolderLink(
                    uri = uri,
                    annotationFolderEid = folderId,
                    folder = null,
                    accessStatus = AccessStatus.Failed(result.error)
                )
            }
            else -> null
        }
    }

    private suspend fun processDocumentLink(uri: Uri): DeepLinkResult? {
        // A missing or non-numeric documentID skips this resolver so the agsu check can run.
        val documentId = uri.getQueryParameter("documentID")?.toLongOrNull() ?: return null
        val folder = documentsRepository.observeFolder(documentId).first()

        // A null folder and a folder with no versions are treated alike as Empty.
        if (folder == null || folder.versions.isEmpty()) {
            return DeepLinkResult.DocumentLink(uri = uri, documentEid = documentId, accessStatus = AccessStatus.Empty)
        }
        // With the descending-id comparator this picks the available version with the highest id.
        val firstDocument = folder.versions
            .sortedWith(DocumentOrderComparator())
            .firstOrNull { it.isAvailable }

        if (firstDocument == null) {
            return DeepLinkResult.DocumentLink(uri = uri, documentEid = documentId, accessStatus = AccessStatus.Unavailable)
        }

        // Only this path passes allowTrial, so an unowned, unloaded document becomes Trial here
        // but Locked for version links.
        val access = accessStateFor(firstDocument, allowTrial = true)
        return DeepLinkResult.DocumentLink(
            uri = uri,
            documentEid = documentId,
            documentFirstFileEid = firstDocument.id,
            accessStatus = access,

            )
    }

    // Returns null when the document can be opened without restriction.
    private fun accessStateFor(document: DocumentItem, allowTrial: Boolean = false): AccessStatus? {
        return when (document.status) {
            // Content not loaded or failed to load: ownership decides Owned, then allowTrial
            // decides Trial, otherwise Locked.
            ExtendedLoadingStatus.NoneStatus, is ExtendedLoadingStatus.ErrorStatus -> {
                when {
                    document.own -> AccessStatus.Owned
                    allowTrial -> AccessStatus.Trial
                    else -> AccessStatus.Locked
                }
            }
            // Downloads still moving or waiting map to Pending; every other status falls to null,
            // meaning openable.
            ExtendedLoadingStatus.InProgressStatus, is ExtendedLoadingStatus.QueuedStatus, is ExtendedLoadingStatus.PausedStatus -> {
                AccessStatus.Pending
            }
            else -> null
        }
    }

    private suspend fun processVersionLink(uri: Uri): DeepLinkResult? {
        val path = uri.fragment ?: return null
        if (!path.startsWith("doc/")) return null
        // For fragment "doc/42/3" the segments are ["doc", "42", "3"], giving version 42 and page
        // 3.
        val segments = path.split('/')
        val versionDocumentId = segments.getOrNull(1)?.toLongOrNull()
        var pageNumber = segments.getOrNull(2)?.toIntOrNull()

        if (versionDocumentId == null) {
            return DeepLinkResult.DocumentLink(uri = uri, accessStatus = AccessStatus.Missing)
        }

        val versionFull = documentsRepository.getDocumentDetails(versionDocumentId)
            ?: return DeepLinkResult.DocumentLink(uri = uri, documentFirstFileEid = versionDocumentId, accessStatus = AccessStatus.Empty)

        // An unavailable base returns Unavailable before its loading status is considered.
        val accessState = when {
            !versionFull.base.isAvailable -> AccessStatus.Unavailable
            else -> accessStateFor(versionFull.base)
        }
        // Any restriction is returned with the requested page unchanged and no page validation.
        if (accessState != null) {
            return DeepLinkResult.DocumentLink(
                uri = uri,
                documentEid = versionFull.documentId,
                documentFirstFileEid = versionDocumentId,
                documentPage = pageNumber,
                accessStatus = accessState
            )
        }

        // Without a page number an openable version still reports Unknown.
        if (pageNumber == null) {
            return DeepLinkResult.DocumentLink(uri = uri, documentEid = versionFull.documentId, documentFirstFileEid = versionDocumentId, accessStatus = AccessStatus.Unknown)
        }

        val documentFolder = documentFilesRepository.fetchPageInfo(versionFull.documentId, versionDocumentId)
        // Missing page info yields Unknown while keeping the requested page.
        val documentFiles = documentFolder?.pages ?: return DeepLinkResult.DocumentLink(uri = uri, documentEid = versionFull.documentId, documentFirstFileEid = versionDocumentId, documentPage = pageNumber, accessStatus = AccessStatus.Unknown)

        // Pages are 1-based: with 10 pages, 1 through 10 pass and 0 or 11 return Unknown.
        if (pageNumber !in 1..documentFiles.size) {
            return DeepLinkResult.DocumentLink(uri = uri, documentEid = versionFull.documentId, documentFirstFileEid = versionDocumentId, documentPage = pageNumber, accessStatus = AccessStatus.Unknown)
        }

        // Trial versions contain only a subset of pages, so the page number is remapped to the trial's own order.
        if (versionFull.trial) {
            // Converts the 1-based page to an index to find the file id on the full page list.
            val fileId = documentFiles[pageNumber-1].id
            val pageIndex = versionFull.pages.indexOfFirst { it.id == fileId }
            // A page absent from the trial's pages returns Invalid, with no page.
            if (pageIndex < 0) {
                return DeepLinkResult.DocumentLink(uri = uri, documentEid = versionFull.documentId, documentFirstFileEid = versionDocumentId, accessStatus = AccessStatus.Invalid)
            }
            // If page 3's file is first in the trial pages, the index is 0 and the page becomes 1.
            pageNumber = pageIndex + 1
        }

        return DeepLinkResult.DocumentLink(
            uri = uri,
            documentEid = versionFull.documentId,
            documentFirstFileEid = versionDocumentId,
            documentPage = pageNumber,
            accessStatus = null
        )
    }

    // Orders documents by descending id.
    class DocumentOrderComparator : Comparator<DocumentItem> {

        override fun compare(left: DocumentItem, right: DocumentItem): Int {
            // Arguments are swapped: for ids 5 and 9, compareValues(9, 5) is positive, so 9 sorts
            // before 5.
            return compareValues(right.id, left.id)
        }
    }
}
