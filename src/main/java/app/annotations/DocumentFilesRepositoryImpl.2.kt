/*
 * Downloads document versions from a content service and stores each version's data, index, pages
 * and media as files, with progress and states kept in the app database. A load starts in
 * importPages: it records loading info, queues the version if another one is in progress, and
 * otherwise runs one job through these steps in order: version data, index, index extraction
 * (prefetch), then pages and media in parallel, listener notification and the loaded state. When
 * that job ends, the queued version with the lowest number is started the same way. Covers are
 * fetched in parallel by updateOrder, with loadingState showing whether that batch is running.
 * removePage undoes a load, deleting shared pages and media only when no other version still links
 * to them. Stored page files are read back decrypted with the access token, and thumbnails are
 * rendered from them with Pdfium and cached as JPEG files.
 */
package app.annotations

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import api.ApiError
import api.ContentService
import app.auth.AuthToken
import app.dto.CoverSize
import entity.Media
import entity.MediaRelation
import entity.PageEntity
import entity.VersionPage
import app.lookup.domain.PageDataRepository
import app.lookup.domain.TokenStore
import app.model.CoverLoadingStatus
import app.model.DocumentItem
import app.model.DocumentLinkData
import app.model.DownloadProgress
import app.model.ExtendedLoadingStatus
import app.model.FolderData
import app.model.PageDataResult
import app.model.PageLink
import result.Result
import result.Result.Failure
import result.Result.Success
import result.toUnit as mapToUnit
import app.storage.DocumentStorage
import app.storage.MediaUri
import app.storage.StreamReader
import app.storage.ZipExtractor
import app.storage.decryptStream
import app.storage.forEachParallel
import app.util.getPreviewFile
import com.shockwave.pdfium.PdfiumCore
import de.peltetro.lookup.data.source.local.AppDatabase
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * The repository keeps all its job, lock and listener state in memory, so one instance has to
 * serve every caller for the queueing and the locks to take effect.
 */
internal class DocumentFilesRepositoryImpl(
    private val applicationContext: Context,
    private val publicationApi: ContentService,
    private val database: AppDatabase,
    private val json: Json,
    private val apiTokensRepository: TokenStore,
    private val coroutineScope: CoroutineScope
) : PageDataRepository {
    /**
     * Job for the current loading version, null if nothing is being loaded.
     */
    private var loadingJob: Job? = null
    /**
     * Job that loads the covers started by updateOrder; it is cancelled and replaced on each new
     * call, and it clears itself when it finishes.
     */
    private var coverJob: Job? = null
    /**
     * True while a cover batch from updateOrder runs; exposed read-only through observeLoading.
     */
    val loadingState = MutableStateFlow(false)
    /**
     * Serialises the loaded-page count updates made by the parallel page downloads.
     */
    private val pageMutex = Mutex()
    /**
     * Serialises the loaded-media count updates made by the parallel media downloads.
     */
    private val versionMutex = Mutex()
    /**
     * Per-version locks used by removePage and the load of a version, keyed by version id. Entries
     * are never removed.
     */
    private val pageMutexes = mutableMapOf<Long, Mutex>()
    /**
     * Callbacks told when a version has finished loading or has been deleted; handlers are only
     * added, never removed.
     */
    private val listeners = mutableListOf<PageDataRepository.PageDataCallback>()

    // One lock per version, created on first use
    private fun getVersionMutex(versionId: Long): Mutex {
        // The first call for a version id creates its lock, and later calls return that same lock,
        // so removePage and loadVersionBody on one version wait for each other.
        if (!pageMutexes.containsKey(versionId)) {
            pageMutexes[versionId] = Mutex()
        }
        return pageMutexes[versionId]!!
    }

    /**
     * Stops the running load and marks this version paused, then resets the loading states of all
     * pages and all media, not only those of this version.
     */
    override suspend fun clearPages(documentId: Long, versionId: Long) {
        if (loadingJob?.isActive == true) {
            loadingJob?.cancel()
        }
        database.versionDao.updateVersionState(versionId, ExtendedLoadingStatus.PausedStatus)
        // Pages and media left IN_PROGRESS by the cancelled downloads would otherwise be skipped
        // or look busy on the next load.
        database.pageDao.resetLoadingStates()
        database.mediaDao.resetLoadingStates()
    }

    /**
     * Reads a stored page file and decrypts it in full into memory; the returned links list is
     * always empty.
     */
    override suspend fun loadPageData(
        documentId: Long,
        versionId: Long,
        pageId: Long,
        cache: Boolean
    ): PageDataResult {
        // The access token is part of the decryption input together with the page id, so a page
        // file can only be read back with the current token.
        val token = apiTokensRepository.getAccessToken()
        var pageDataBytes = ByteArray(0)
        val linksData = emptyList<PageLink>()

        withContext(Dispatchers.IO) {
            val pageFile = DocumentStorage.getPageFile(applicationContext, documentId, pageId)
            // The decrypted stream is closed by use even if reading fails; a missing page file
            // throws out of this method.
            decryptStream(FileInputStream(pageFile), 2, token, pageId).use { input ->
                pageDataBytes = input.readBytes()
            }
        }

        return PageDataResult(pageDataBytes, linksData)
    }

    /**
     * A fully loaded version only loses its loading-info row and keeps its files and state, while
     * any other state goes through removePage, which deletes the files too.
     */
    override suspend fun deletePage(documentId: Long, versionId: Long) {
        val state = database.versionDao.observeVersionState(versionId).first()
        if (state == ExtendedLoadingStatus.LoadedStatus) {
            database.versionLoadingDao.deleteLoadingInfo(versionId)
            return
        }
        if (state == ExtendedLoadingStatus.InProgressStatus) {
            // An in-progress version is being written by loadingJob, so that job is cancelled
            // before its files and rows are removed.
            if (loadingJob?.isActive == true) {
                loadingJob?.cancel()
            }
        }
        removePage(documentId, versionId)
    }

    /**
     * Returns null when the version data file has not been downloaded yet, so callers treat a
     * missing file as no page list.
     */
    override suspend fun fetchPageInfo(documentId: Long, versionId: Long): FolderData? {
        val versionDataFile = DocumentStorage.getVersionDataFile(applicationContext, documentId, versionId)
        if (!versionDataFile.exists()) {
            return null
        }
        var versionData: FolderData? = null
        // The JSON content is decoded into FolderData inside the reader callback; a malformed file
        // throws from the decoder.
        StreamReader.read(FileInputStream(versionDataFile)) { content ->
            versionData = json.decodeFromString<FolderData>(content)
        }
        return versionData
    }

    override fun observeLoading(): StateFlow<Boolean> = loadingState

    /**
     * A version counts as syncing while any loading-info row is in the in-progress state,
     * whichever version it belongs to.
     */
    override suspend fun isSyncing(): Boolean {
        val infos = database.versionLoadingDao.getLoadingInfosByState(ExtendedLoadingStatus.InProgressStatus)
        return infos.isNotEmpty()
    }

    /**
     * Stops only the cover batch and clears its flag; a running version load is not touched.
     */
    override fun cancel() {
        coverJob?.cancel()
        coverJob = null
        loadingState.value = false
    }

    /**
     * Registers the version for loading and either queues it or loads it now, then suspends until
     * that load ends and starts the next queued version.
     */
    override suspend fun importPages(
        scope: CoroutineScope,
        documentId: Long,
        revisionId: Long
    ) {
        // The loading-info row is written first, so a version that gets queued below is found
        // later by loadNextQueuedVersion.
        database.versionLoadingDao.updateLoadingInfo(revisionId)

        // Only one version is loaded at a time, the others wait in the queue
        if (isSyncing()) {
            // A queued version is not started here; loadNextQueuedVersion picks it up once the
            // running load ends.
            database.versionDao.updateVersionState(revisionId, ExtendedLoadingStatus.QueuedStatus)
            return
        }
        // Every step runs inside handleLoadingExceptions, so an exception sets an error state on
        // the version instead of escaping the launched job.
        loadingJob = scope.launch {
            handleLoadingExceptions(revisionId) {
                database.versionDao.updateVersionState(revisionId, ExtendedLoadingStatus.InProgressStatus)
                val dataResult = loadVersionData(documentId, revisionId)
                // Without version data the page list and media ids cannot be read, so the load
                // stops here with an error state.
                if (dataResult is Failure) {
                    Log.e("DocumentFilesRepository", "loadVersionData error - ${dataResult.error}")
                    database.versionDao.updateVersionState(revisionId, ExtendedLoadingStatus.ErrorStatus(dataResult.error))
                    return@handleLoadingExceptions
                }
                // Order matters: the index must be downloaded before prefetch extracts it, and
                // loadVersionBody reads the version data file stored earlier.
                loadVersionIndexCoroutine(documentId, revisionId)
                prefetch(documentId, revisionId)
                loadVersionBody(revisionId, documentId)
            }
        }
        // Waiting for the job keeps this call suspended for the whole load, so the queue is
        // drained one version at a time, each through a nested importPages call.
        loadingJob?.join()
        loadNextQueuedVersion(scope)
    }

    override fun setListener(handler: PageDataRepository.PageDataCallback) {
        listeners.add(handler)
    }

    /**
     * Rows whose version is null are dropped, so the list only holds versions that still exist.
     */
    override fun observePages(): Flow<List<Pair<DocumentItem, DownloadProgress>>> {
        return database.versionLoadingDao.observeLoadingInfos().map { infos ->
            infos.mapNotNull { info ->
                info.version?.let { it.toDocumentItem() to info.versionLoading.toDownloadProgress() }
            }
        }
    }

    /**
     * Renders the first page of the stored, decrypted page as a JPEG inside the requested box and
     * caches it per image id in the preview folder.
     */
    override suspend fun renderPageThumbnail(
        docId: Long,
        pageRevisionId: Long,
        imageId: Long,
        reqWidth: Int,
        reqHeight: Int
    ): File {
        val thumbImagePath =
            getPreviewFile(applicationContext, docId, pageRevisionId)
        if (!thumbImagePath.exists()) {
            thumbImagePath.mkdirs()
        }

        // A cached thumbnail is returned as it is, even if it was made for a different requested
        // size.
        val thumFile = File(thumbImagePath, "$imageId.jpg")
        if (thumFile.exists()) {
            return thumFile
        }

        withContext(Dispatchers.IO) {
            val secureData = loadPageData(docId, pageRevisionId, imageId, false)
            val core = PdfiumCore(applicationContext)
            val doc = core.newDocument(secureData.bytes)
            core.openPage(doc, 0)

            // Width over height in PDF points; for example, a 612 x 792 page gives about 0.773.
            val ratio = core.getPageWidthPoint(doc, 0).toFloat() / core.getPageHeightPoint(doc, 0)

            // Fit the page into the requested size, keeping its aspect ratio
            var renderWidth = reqWidth
            // Example with a 300 x 300 request and ratio 0.773: the height comes to 388, which is
            // over 300, so the width becomes 232 and the height 300.
            var renderHeight = (renderWidth / ratio).roundToInt()

            if (renderHeight > reqHeight) {
                renderWidth = (reqHeight * ratio).roundToInt()
                renderHeight = reqHeight
            }

            // RGB_565 uses two bytes per pixel and has no alpha, which is enough for an opaque
            // page preview.
            val bitmap = Bitmap.createBitmap(
                renderWidth, // width in pixels
                renderHeight, // height in pixels
                Bitmap.Config.RGB_565
            )

            // Draws page 0 starting at the bitmap's top-left corner, scaled to the full bitmap
            // size.
            core.renderPageBitmap(
                doc,
                bitmap,
                0,
                0,
                0,
                renderWidth,
                renderHeight
            )
            FileOutputStream(thumFile).use { fileStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileStream)
            }
            // The Pdfium document is closed only after the JPEG has been written; an exception
            // before this line skips the close.
            core.closeDocument(doc)
        }

        return thumFile
    }

    /**
     * Drops the loading-info rows of fully loaded versions so that they leave the list from
     * observePages, while their files and version state stay.
     */
    override suspend fun refresh() {
        withContext(Dispatchers.IO) {
            val loadedVersions = observePages()
                .first()
                .filter { it.first.status == ExtendedLoadingStatus.LoadedStatus }
                .map { it.first.id }
            database.versionLoadingDao.deleteLoadingInfos(*loadedVersions.toLongArray())
        }
    }

    /**
     * Decrypts the downloaded index into a temporary zip in the cache, extracts it into the
     * version's cache folder and then deletes the zip.
     */
    override suspend fun prefetch(docId: Long, revisionId: Long): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val indexFile = DocumentStorage.getVersionIndexDir(applicationContext, docId, revisionId)
            // A missing index file is reported as a decoding failure, the same error used when the
            // decryption or extraction throws.
            if (!indexFile.exists()) {
                return@withContext Failure(ApiError.Decoding())
            }
            val token = apiTokensRepository.getAccessToken()
            decryptStream(FileInputStream(indexFile), 2, token, revisionId).use { input ->
                val zipFile = DocumentStorage.getCacheIndexArchiveFile(applicationContext, revisionId)
                FileOutputStream(zipFile).use { fos -> input.copyTo(fos) }
                val versionCacheDir = DocumentStorage.getCacheVersionDir(applicationContext, revisionId)
                ZipExtractor.unzip(zipFile, versionCacheDir.path)
                zipFile.delete()
                Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Failure(ApiError.Decoding(e))
        }
    }

    /**
     * Starts a new cover batch for every document and version whose cover is not loaded yet,
     * cancelling any batch still running.
     */
    override fun updateOrder(documentsList: List<DocumentLinkData>) {
        coverJob?.cancel()
        coverJob = coroutineScope.launch {
            // A document cover, or a version cover when versionId is set
            data class LoadCoverTask(val documentId: Long, val versionId: Long? = null)

            // Set inside the launched job, so observers only see true once the new batch has
            // actually started.
            loadingState.value = true
            val tasks = mutableListOf<LoadCoverTask>()
            for (document in documentsList) {
                if (document.coverLoadingStatus != CoverLoadingStatus.LOADED) {
                    tasks.add(LoadCoverTask(document.id))
                }
                for (version in document.versions) {
                    if (version.coverLoadingStatus != CoverLoadingStatus.LOADED) {
                        tasks.add(LoadCoverTask(document.id, version.id))
                    }
                }
            }
            // Document and version covers are fetched concurrently; each task writes its own cover
            // state, and a failure only resets that cover.
            forEachParallel(tasks) { task ->
                val versionId = task.versionId
                if (versionId == null) {
                    loadDocumentCover(task.documentId)
                } else {
                    loadVersionCover(task.documentId, versionId)
                }
            }
            // Reached only when the batch completes; a cancelled batch skips these lines, and
            // cancel() resets the flag itself.
            loadingState.value = false
            coverJob = null
        }
    }

    /**
     * Handles exceptions that can happen when trying to load a new version.
     * It will update the status of the version state flow if an exception is thrown.
     */
    private suspend fun handleLoadingExceptions(
        revisionId: Long,
        block: suspend () -> Unit
    ) {
        // ZipException extends IOException, so it has to be caught first to be recorded as a zip
        // error rather than an I/O error.
        try {
            block()
        } catch (e: ZipException) {
            e.printStackTrace()
            database.versionDao.updateVersionState(
                revisionId,
                ExtendedLoadingStatus.ErrorStatus(ApiError.Zip)
            )
            // Called from importPages, loadingJob is the job running this block, so the load ends
            // here with the error state already stored.
            loadingJob?.cancel()
        } catch (e: IOException) {
            e.printStackTrace()
            database.versionDao.updateVersionState(
                revisionId,
                ExtendedLoadingStatus.ErrorStatus(ApiError.Io)
            )
            loadingJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
            database.versionDao.updateVersionState(
                revisionId,
                ExtendedLoadingStatus.ErrorStatus(ApiError.Unknown)
            )
            loadingJob?.cancel()
        }
    }

    /**
     * The part of a version's load after its data and index: the pages and the media of the
     * version, then the listeners are told that it is loaded.
     */
    private suspend fun loadVersionBody(versionId: Long, contributionId: Long) {
        // Holding the version's lock keeps removePage from deleting this version's files and rows
        // while the pages and media are stored.
        val mutex = getVersionMutex(versionId)
        mutex.withLock {
            var mediaIds: List<Long> = emptyList()
            val pagesInfo = fetchPageInfo(contributionId, versionId)
            pagesInfo?.let {
                // Media ids come from the page entries whose uri is a media uri; a uri whose id
                // cannot be parsed gives 0.
                mediaIds = it.pages.filter { s -> MediaUri.isMediaUri(s.uri) }
                    .map { s -> MediaUri.parseMediaId(s.uri) ?: 0L }
                // Stores the expected media count so the progress can compare it with the
                // loaded-media count written by loadSingleMedia.
                database.versionLoadingDao.updateLoadingInfo(versionId, mediaFilesToLoad = mediaIds.count())
            }
            // Pages are loaded before the media, and both finish before the listeners are told, so
            // listeners see every file that could be downloaded.
            loadPagesCoroutine(contributionId, versionId)
            loadMediaCoroutine(contributionId, versionId, mediaIds)

            // The flag stays set while the listeners handle the freshly loaded version.
            database.versionLoadingDao.updateLoadingInfo(versionId, isNotifyingListeners = true)
            for (listener in listeners) {
                listener.onVersionLoaded(versionId)
            }
            database.versionLoadingDao.updateLoadingInfo(versionId, isNotifyingListeners = false)
            // The version is marked loaded even when some pages or media failed, since those
            // failures are not reported to this method.
            database.versionDao.updateVersionState(versionId, ExtendedLoadingStatus.LoadedStatus)
        }
    }

    /**
     * On failure the error state is stored and the loading job cancelled; the cancellation is
     * cooperative, so it ends the job at its next cancellable suspension.
     */
    private suspend fun loadVersionIndexCoroutine(documentId: Long, versionId: Long) {
        val result = loadVersionIndex(documentId = documentId, revisionId = versionId)
        if (result is Failure) {
            val error = result.error
            Log.e("DocumentFilesRepository", "loadVersionIndex error - $error")
            database.versionDao.updateVersionState(versionId, ExtendedLoadingStatus.ErrorStatus(error))
            loadingJob?.cancel()
        }
    }

    private suspend fun loadPagesCoroutine(documentId: Long, versionId: Long) {
        val result = loadPages(documentId, versionId)
        if (result is Failure) {
            val error = result.error
            Log.e("DocumentFilesRepository", "loadPages error - $error")
            database.versionDao.updateVersionState(versionId, ExtendedLoadingStatus.ErrorStatus(error))
            loadingJob?.cancel()
        }
    }

    private suspend fun loadMediaCoroutine(
        documentId: Long,
        versionId: Long,
        mediaIds: List<Long>
    ) {
        val result = loadMedia(
            documentId = documentId,
            revisionId = versionId,
            linkedIds = mediaIds
        )
        if (result is Failure) {
            val error = result.error
            Log.e("DocumentFilesRepository", "loadMedia error - $error")
            database.versionDao.updateVersionState(versionId, ExtendedLoadingStatus.ErrorStatus(error))
            loadingJob?.cancel()
        }
    }

    // Loads the document version data unless it is already stored.
    private suspend fun loadVersionData(documentId: Long, revisionId: Long): Result<Unit> {
        // Check if the data is already loaded
        val loadingInfo = database.versionLoadingDao.getLoadingInfo(revisionId)
        // A rerun after a pause or error skips the download when the data was already stored.
        if (loadingInfo?.isDataLoaded == true) return Success(Unit)

        val versionInfoResult = publicationApi.getVersionsInfo(
            AuthToken.VersionToken(revisionId)
        )
        if (versionInfoResult is Success) {
            // The response body is streamed into the version data file, which fetchPageInfo
            // decodes later.
            FileOutputStream(DocumentStorage.getVersionDataFile(applicationContext, documentId, revisionId))
                .use { fos -> versionInfoResult.value.byteStream().copyTo(fos) }
            database.versionLoadingDao.updateLoadingInfo(revisionId, dataLoaded = true)
        }

        // Maps the response to Unit so the caller only sees success or the API error.
        return versionInfoResult.mapToUnit()
    }

    // Loads the document index.
    private suspend fun loadVersionIndex(documentId: Long, revisionId: Long): Result<Unit> {
        // Check if the data is already loaded
        val loadingInfo = database.versionLoadingDao.getLoadingInfo(revisionId)
        // As with the version data, a stored index is not downloaded again.
        if (loadingInfo?.isIndexLoaded == true) return Success(Unit)

        val index = publicationApi.getVersionIndex(
            AuthToken.VersionToken(revisionId)
        )
        if (index is Success) {
            // The index is written as one file at the path returned by getVersionIndexDir;
            // prefetch decrypts and unzips it later.
            FileOutputStream(DocumentStorage.getVersionIndexDir(applicationContext, documentId, revisionId)).use { fos ->
                index.value.byteStream().copyTo(
                    fos
                )
            }
            database.versionLoadingDao.updateLoadingInfo(revisionId, indexLoaded = true)
        }
        return index.mapToUnit()
    }

    /**
     * Records the page rows and their version links, then downloads the pages in parallel; only a
     * failed page-list request fails the result.
     */
    private suspend fun loadPages(documentId: Long, revisionId: Long): Result<Unit> {
        Log.d("DocumentFilesRepository", "loadPages: $documentId, $revisionId")
        val pagesResult = publicationApi.getPages(AuthToken.VersionToken(revisionId))
        val result: Result<Unit> = when (pagesResult) {
            is Failure -> Failure(pagesResult.error)
            is Success -> {
                // Store the total number of pages of the version
                database.versionLoadingDao.updateLoadingInfo(revisionId, pagesCount = pagesResult.value.pages.size)

                // Groups the API pages by id, so one id can map to several page numbers.
                val pagesToIndexMap = pagesResult.value.pages.groupBy { it.id }
                val pagesLoadingList = pagesResult.value.pages.map {
                    PageEntity(it.id, documentId, CoverLoadingStatus.NONE)
                }
                // Links are made only for pages found both in the stored version data and in the
                // API list; without version data no links are written.
                val versionData = fetchPageInfo(documentId, revisionId)
                val versionToPages = versionData?.pages
                    ?.filter { pagesToIndexMap.containsKey(it.id) }
                    ?.flatMap { pageInfo ->
                        pagesToIndexMap[pageInfo.id]?.map { page ->
                            VersionPage(pageInfo.id, revisionId, page.number - 1, pageInfo)
                        } ?: emptyList()
                    } ?: emptyList()
                database.pageDao.upsertPagesAndRelations(pagesLoadingList, versionToPages)

                // Load all pages in parallel, a failed page does not fail the whole list
                forEachParallel(pagesResult.value.pages) { page ->
                    loadSinglePage(documentId, revisionId, page.id)
                }

                Log.d("DocumentFilesRepository", "pages loaded: $documentId, $revisionId")
                // Success is returned even if some single pages failed, since their results are
                // ignored in the loop above.
                Success(Unit)
            }
        }
        if (result is Failure) {
            Log.e("DocumentFilesRepository", "load pages info error ($revisionId): ${result.error}")
        }
        return result
    }

    // Loads a single page, and updates the number of loaded pages in the revision.
    private suspend fun loadSinglePage(
        documentId: Long,
        revisionId: Long,
        pageId: Long
    ): Result<Unit> {
        Log.d("DocumentFilesRepository", "loadSinglePage: $documentId, $revisionId, $pageId")
        // A page already LOADED, for example one shared with a version loaded earlier, is not
        // downloaded again.
        val currentStatus = database.pageDao.getPage(pageId)
        if (currentStatus == CoverLoadingStatus.LOADED) {
            return Success(Unit)
        }

        // Marks the page busy while its file is written, so the state shows a download in
        // progress.
        database.pageDao.updateState(pageId, CoverLoadingStatus.IN_PROGRESS)

        val pageResult = publicationApi.getPage(pageId, AuthToken.VersionToken(revisionId))
        if (pageResult is Success) {
            val pageFile = DocumentStorage.getPageFile(applicationContext, documentId, pageId)
            FileOutputStream(pageFile).use { pageResult.value.byteStream().copyTo(it) }

            database.pageDao.updateState(pageId, CoverLoadingStatus.LOADED)

            // The parallel downloads all write the same loading-info row, so the count is taken
            // and written under one lock.
            pageMutex.withLock {
                val loadingInfoDao = database.versionLoadingDao
                // The count is read back from the database rather than incremented, so it counts
                // every loaded page of this revision.
                val loadedPagesCount = database.pageDao.observeLoadedPagesCount(revisionId).first()
                loadingInfoDao.updateLoadingInfo(revisionId, loadedPagesCount = loadedPagesCount)
            }
        }
        if (pageResult is Failure) {
            // A failed page goes back to NONE and any partial file is deleted, so a later load
            // downloads it again.
            database.pageDao.updateState(pageId, CoverLoadingStatus.NONE)
            val pageFile = DocumentStorage.getPageFile(applicationContext, documentId, pageId)
            if (pageFile.exists()) pageFile.delete()
        }

        return pageResult.mapToUnit()
    }

    private suspend fun loadMedia(
        documentId: Long,
        revisionId: Long,
        linkedIds: List<Long>
    ): Result<Unit> {
        Log.d("DocumentFilesRepository", "loadMedia: $documentId, $revisionId")

        // Every media id gets a row in state NONE plus a link to this revision, which removePage
        // uses to count the versions still using a media file.
        val mediaLoading = linkedIds.map { mediaId ->
            Media(mediaId, documentId, CoverLoadingStatus.NONE)
        }
        val mediaLoadingLinks = linkedIds.map { mediaId ->
            MediaRelation(mediaId, revisionId)
        }
        database.mediaDao.insertMediaAndRelations(mediaLoading, mediaLoadingLinks)

        // Load all media in parallel, a failed media does not fail the whole list
        forEachParallel(linkedIds) { mediaId ->
            loadSingleMedia(documentId, revisionId, mediaId)
        }

        Log.d("DocumentFilesRepository", "media loaded: $documentId, $revisionId")

        // Always Success; single media failures are only logged by loadSingleMedia.
        return Success(Unit)
    }

    // Loads a single media. This will update the number of loaded media in the revision
    private suspend fun loadSingleMedia(
        documentId: Long,
        revisionId: Long,
        mediaId: Long
    ): Result<Unit> {
        Log.d("DocumentFilesRepository", "loadSingleMedia: $documentId, $revisionId, $mediaId")
        val mediaDetailsEntity = database.mediaDao.getMedia(mediaId)
        // A media file already LOADED, for example one shared with another version, is skipped
        // without a download.
        if (mediaDetailsEntity?.status == CoverLoadingStatus.LOADED) {
            return Success(Unit)
        }

        database.mediaDao.updateMediaState(mediaId, CoverLoadingStatus.IN_PROGRESS)

        val mediaResult = publicationApi.getVersionMedia(mediaId, AuthToken.VersionToken(revisionId))
        if (mediaResult is Success) {
            val mediaFile = DocumentStorage.getDocumentMediaFile(applicationContext, documentId, mediaId)
            FileOutputStream(mediaFile).use { output -> mediaResult.value.byteStream().copyTo(output) }

            database.mediaDao.updateMediaState(mediaId, CoverLoadingStatus.LOADED)

            // As with pages, the loaded-media count is recomputed from the database under a lock,
            // so the concurrent downloads do not overwrite each other.
            versionMutex.withLock {
                val loadingInfoDao = database.versionLoadingDao
                val numberOfLoadedMedia = database.mediaDao.getMediaForDocument(revisionId)
                    .count { it.status == CoverLoadingStatus.LOADED }
                loadingInfoDao.updateLoadingInfo(revisionId, loadedMediaCount = numberOfLoadedMedia)
            }
        }

        if (mediaResult is Failure) {
            val error = mediaResult.error
            // A failed media file is reset to NONE and its partial file removed, so the next load
            // tries it again.
            database.mediaDao.updateMediaState(mediaId, CoverLoadingStatus.NONE)
            val mediaFile = DocumentStorage.getDocumentMediaFile(applicationContext, documentId, mediaId)
            if (mediaFile.exists()) mediaFile.delete()
            Log.e("DocumentFilesRepository", "load media error ($mediaId): $error")
        }

        return mediaResult.mapToUnit()
    }

    // Loads the version cover, and changes its state to LOADED when downloaded
    suspend fun loadVersionCover(
        documentId: Long,
        revisionId: Long
    ): Result<File> {
        // The cover state goes IN_PROGRESS, then LOADED after the bytes are written, or back to
        // NONE on an API failure.
        database.versionDao.updateCoverState(revisionId, CoverLoadingStatus.IN_PROGRESS)
        val coverFile = DocumentStorage.getVersionCoverFile(applicationContext, documentId, revisionId)

        val coverData = publicationApi.getVersionCover(revisionId, CoverSize.IPAD_BIG)
        if (coverData is Success) {
            // The whole cover is held in memory and then written, replacing any earlier cover
            // file.
            coverFile.writeBytes(coverData.value.bytes())
            database.versionDao.updateCoverState(revisionId, CoverLoadingStatus.LOADED)
        }
        if (coverData is Failure) {
            database.versionDao.updateCoverState(revisionId, CoverLoadingStatus.NONE)
        }

        // The result carries the cover file on success and the API error on failure.
        return when (coverData) {
            is Success -> Success(coverFile)
            is Failure -> Failure(coverData.error)
        }
    }

    // Loads the document cover, and changes its state to LOADED when downloaded
    suspend fun loadDocumentCover(
        documentId: Long
    ): Result<File> {
        // Same state sequence as loadVersionCover, kept on the document row instead of the version
        // row.
        database.documentDao.updateDocumentState(documentId, CoverLoadingStatus.IN_PROGRESS)
        val coverFile = DocumentStorage.getCoverFile(applicationContext, documentId)

        val coverData = publicationApi.getDocumentCover(documentId, CoverSize.IPAD_BIG)
        if (coverData is Success) {
            coverFile.writeBytes(coverData.value.bytes())
            database.documentDao.updateDocumentState(documentId, CoverLoadingStatus.LOADED)
        }
        if (coverData is Failure) {
            database.documentDao.updateDocumentState(documentId, CoverLoadingStatus.NONE)
        }

        return when (coverData) {
            is Success -> Success(coverFile)
            is Failure -> Failure(coverData.error)
        }
    }

    /**
     * Starts the queued version with the lowest number; with nothing queued, or a row without a
     * version, it returns without starting a load.
     */
    private suspend fun loadNextQueuedVersion(scope: CoroutineScope) {
        val versionInfos =
            database.versionLoadingDao.getLoadingInfosByState(ExtendedLoadingStatus.QueuedStatus)
        // Pick the queued version with the lowest index
        val latestVersion = versionInfos.minByOrNull { it.versionLoading.number } ?: return
        // importPages waits for this load and then calls back here, so the queue keeps running
        // until no queued version is left.
        importPages(
            scope,
            latestVersion.version?.documentId ?: return,
            latestVersion.versionLoading.versionId
        ) // Load the next queued version
    }

    /**
     * Removes a version's loading info, files, page links and media links under the version's
     * lock, then tells the listeners.
     */
    override suspend fun removePage(documentId: Long, revisionId: Long) {
        getVersionMutex(revisionId).withLock {
            database.versionLoadingDao.deleteLoadingInfo(revisionId)
            // The state goes back to NoneStatus so the version shows as not downloaded.
            database.versionDao.updateVersionState(revisionId, ExtendedLoadingStatus.NoneStatus)

            val versionDataFile = DocumentStorage.getVersionDataFile(applicationContext, documentId, revisionId)
            if (versionDataFile.exists()) {
                versionDataFile.delete()
            }
            val versionIndexFile = DocumentStorage.getVersionIndexDir(applicationContext, documentId, revisionId)
            if (versionIndexFile.exists()) {
                versionIndexFile.delete()
            }

            // Pages and media are removed only when no other version uses them
            for (versionPage in database.pageDao.getVersionPages(revisionId)) {
                // The link is deleted first, so the check below only finds other versions; a page
                // shared by revisions 5 and 6 is kept when 5 is removed, because 6 still links to
                // it.
                database.pageDao.deleteVersionPage(versionPage)
                if (database.pageDao.getPageVersions(versionPage.pageId).isEmpty()) {
                    database.pageDao.deletePage(versionPage.pageId)
                    val pageFile = DocumentStorage.getPageFile(applicationContext, documentId, versionPage.pageId)
                    if (pageFile.exists()) {
                        pageFile.delete()
                    }
                }
            }

            for (media in database.mediaDao.getMediaForDocument(revisionId)) {
                // Same reference check as for pages: the media row and file are deleted only when
                // no other version links to the media.
                database.mediaDao.deleteMediaDocument(MediaRelation(media.id, revisionId))
                if (database.mediaDao.getMediaVersions(media.id).isEmpty()) {
                    database.mediaDao.deleteMedia(media)
                    val mediaFile = DocumentStorage.getDocumentMediaFile(applicationContext, documentId, media.id)
                    if (mediaFile.exists()) {
                        mediaFile.delete()
                    }
                }
            }
        }

        // The listeners are called after the lock is released, so a listener that locks this
        // version again does not wait on this call.
        for (listener in listeners) {
            listener.onVersionDeleted(revisionId)
        }
    }

    companion object
}
