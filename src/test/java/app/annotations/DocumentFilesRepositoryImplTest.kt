/*
 * Drives the document files repository against a fake content server on which every version
 * download fails with an I/O error. The first request is held until the test releases it, so the
 * test can look at the queue while one load runs. States are read straight from the versions DAO.
 */
package app.annotations

import android.app.Application
import api.ApiError
import api.ContentService
import app.auth.AuthToken
import app.model.CoverLoadingStatus
import app.model.DownloadProgress
import app.model.ExtendedLoadingStatus
import app.model.PageInfo
import app.model.PageSize
import entity.PageEntity
import entity.VersionPage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import result.Result

/**
 * One version loads at a time: the others wait in the queue with their rank and progress, and
 * start in queue order; pausing resets downloads in progress, deleting drops a version's rows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentFilesRepositoryImplTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val db = RoomRepositoryFixtures.database()
    /**
     * Version ids, in the order the server was asked for them.
     */
    private val asked = mutableListOf<Long>()
    /**
     * Completed by the first download request, so the test knows a load is running.
     */
    private val firstAsked = CompletableDeferred<Unit>()
    /**
     * Holds that first request until the test has checked the queue.
     */
    private val release = CompletableDeferred<Unit>()

    /** The server fails every version download; the first one waits until released. */
    private val contentApi = object : ContentService by RoomRepositoryFixtures.unusedApi<ContentService>() {
        override suspend fun getVersionsInfo(token: AuthToken): Result<ResponseBody> {
            // The cast fails the test if the repository passes any other kind of token.
            asked += (token as AuthToken.VersionToken).versionId
            if (asked.size == 1) {
                firstAsked.complete(Unit)
                release.await()
            }
            return Result.Failure(ApiError.Io)
        }

        override suspend fun getVersionIndex(token: AuthToken): Result<ResponseBody> = Result.Failure(ApiError.Io)
    }

    @After
    fun tearDown() = db.close()

    private fun CoroutineScope.repository() = DocumentFilesRepositoryImpl(
        RoomRepositoryFixtures.context, contentApi, db, Json,
        RoomRepositoryFixtures.Stores(folder.root).tokenStore, this,
    )

    /**
     * The current status of one version, read once.
     */
    private suspend fun state(versionId: Long) = db.versionsDao().observeVersionState(versionId).first()

    @Test
    fun queuedVersionsShowRankAndProgressAndLoadOneAtATimeInQueueOrder() = runBlocking {
        // A and B belong to document 1, C to document 2.
        db.versionsDao().insertVersions(
            RoomRepositoryFixtures.version(A, 1), RoomRepositoryFixtures.version(B, 1), RoomRepositoryFixtures.version(C, 2),
        )
        val repository = repository()
        // Launched separately, since this call suspends in the fake server until release.
        val loading = launch { repository.importPages(this@runBlocking, 1, A) }
        firstAsked.await()
        // Queued while A runs; calling C before B sets the queue order.
        repository.importPages(this, 2, C)
        repository.importPages(this, 1, B)
        assertEquals(ExtendedLoadingStatus.InProgressStatus, state(A))
        assertEquals(listOf(ExtendedLoadingStatus.QueuedStatus, ExtendedLoadingStatus.QueuedStatus), listOf(state(B), state(C)))

        // Progress counts pages and media together: (2 + 1) / (8 + 2) = 0.3. Queued versions show
        // 0 and their rank after the running one.
        db.versionsLoadingDao().updateLoadingInfo(A, pagesCount = 8, loadedPagesCount = 2, mediaFilesToLoad = 2, loadedMediaCount = 1)
        assertEquals(
            mapOf(A to DownloadProgress(1, 0.3f), C to DownloadProgress(2, 0f), B to DownloadProgress(3, 0f)),
            repository.observePages().first().associate { (item, progress) -> item.id to progress },
        )

        // Lets A fail, after which C and then B follow.
        release.complete(Unit)
        loading.join()
        // The server saw the versions in queue order, not in the order of their ids.
        assertEquals(listOf(A, C, B), asked)
        assertEquals(List(3) { ExtendedLoadingStatus.ErrorStatus(ApiError.Io) }, listOf(state(A), state(C), state(B)))
    }

    @Test
    fun pausingResetsDownloadsAndDeletingDropsTheVersionsRows() = runBlocking {
        // A is already in progress and C already loaded before the repository starts.
        db.versionsDao().insertVersions(
            RoomRepositoryFixtures.version(A, 1, ExtendedLoadingStatus.InProgressStatus),
            RoomRepositoryFixtures.version(B, 1),
            RoomRepositoryFixtures.version(C, 2, ExtendedLoadingStatus.LoadedStatus),
        )
        val repository = repository()
        // Adds loading rows for A and C with the method's default arguments.
        db.versionsLoadingDao().updateLoadingInfo(A)
        db.versionsLoadingDao().updateLoadingInfo(C)
        repository.importPages(this, 1, B)
        // Page 5 of B, with its cover still loading, for the pause to reset.
        db.pageDao().upsertPagesAndRelations(
            listOf(PageEntity(5, 1, CoverLoadingStatus.NONE)),
            listOf(VersionPage(5, B, 0, PageInfo(5, size = PageSize(1f, 1f)), CoverLoadingStatus.IN_PROGRESS)),
        )

        // Pausing B sets it to Paused and resets page 5's cover status to NONE.
        repository.clearPages(1, B)
        assertEquals(ExtendedLoadingStatus.PausedStatus, state(B))
        assertEquals(CoverLoadingStatus.NONE, db.pageDao().getPage(5))

        // A paused version goes with its loading row and pages; a loaded one only leaves the list.
        repository.deletePage(1, B)
        repository.deletePage(2, C)
        // Once its rows are gone, B reads as NoneStatus.
        assertEquals(ExtendedLoadingStatus.NoneStatus, state(B))
        assertNull(db.pageDao().getPage(5))
        assertEquals(ExtendedLoadingStatus.LoadedStatus, state(C))
        // A, still in progress, is the only version left in the list.
        assertEquals(listOf(A), repository.observePages().first().map { it.first.id })
    }

    private companion object {
        const val A = 11L
        const val B = 12L
        const val C = 13L
    }
}
