/*
 * Syncs the library and downloads a version through a ServerGraph built fresh for each test. It
 * checks what lands in the in-memory Room database against the server's own state. The first test
 * compares version ids and document titles. The second imports one version and compares a stored
 * page with the bytes the server builds for it.
 */
package modules

import android.app.Application
import app.model.ExtendedLoadingStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import result.Result
import server.ServerFiles

/**
 * The library sync and a version download against the server: what the installation may open
 * lands in Room, and a downloaded page decrypts to the page the server holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryDownloadTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var graph: ServerGraph

    @Before
    fun setUp() {
        graph = ServerGraph(folder.root)
    }

    @After
    fun tearDown() = graph.close()

    /** Without activation codes a fresh installation sees the free documents only. */
    private val freeDocuments get() = graph.server.state.documents.filter { it.access == "free" }

    @Test
    fun aLibrarySyncStoresThePublicationsTheInstallationMayOpen() = runBlocking {
        assertEquals(Result.Success(Unit), graph.documentsRepository.syncAll())

        val stored = graph.database.versionsDao.getAllVersions().first()
        // Both id lists are sorted because the order the DAO returns is not what is being checked.
        assertEquals(freeDocuments.flatMap { d -> d.versions.map { it.id } }.sorted(), stored.map { it.id }.sorted())
        // Titles are read in the server's document order; a document missing from Room gives null
        // and fails the comparison.
        assertEquals(freeDocuments.map { it.name }, freeDocuments.map { graph.database.documentsDao.getDocument(it.id)?.title })
    }

    @Test
    fun aDownloadedPageDecryptsToThePageTheServerHolds() = runBlocking {
        graph.documentsRepository.syncAll()
        val document = freeDocuments.first()
        val version = document.versions.first()
        // The second page, so the version needs at least two pages.
        val page = version.pages[1]

        // Runs on the graph's scope, which close() cancels, so no work outlives the test.
        graph.pageDataRepository.importPages(graph.scope, document.id, version.id)

        // The version must have reached LoadedStatus before its page data is read.
        assertEquals(ExtendedLoadingStatus.LoadedStatus, graph.database.versionDao.observeVersionState(version.id).first())
        val data = graph.pageDataRepository.loadPageData(document.id, version.id, page.id, false)
        // ServerFiles.pdf builds the expected bytes from the page's text and size; a null result
        // from loadPageData fails here.
        assertArrayEquals(ServerFiles.pdf(page.text, page.width, page.height), data?.bytes)
    }
}
