/*
 * Follows one download from the first publication's versions list into the download manager.
 * Robolectric only records service starts, so runStartedService takes the recorded DownloadService
 * intent and runs it by hand. The first run and the pause happen inside
 * synchronized(server.state), which keeps the entry in progress long enough to pause it. The test
 * then resumes, waits for a full progress bar, compares a stored page with the server's bytes,
 * deletes the entry and opens the version from the library.
 */
package de.peltetro.lookup.ui.main.library.downloads

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.PageDataRepository
import app.storage.DocumentStorage
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.service.DownloadService
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.LookUpServer
import server.ServerFiles
import de.peltetro.lookup.idleUntil
import de.peltetro.lookup.tap
import de.peltetro.lookup.waitForDescription
import de.peltetro.lookup.waitForText

/**
 * A publication downloaded from its versions list through [DownloadService], watched, paused,
 * resumed and deleted in the menu's download manager.
 */
@RunWith(AndroidJUnit4::class)
class DownloadsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Runs the service that the app last asked Android to start, as Android would. */
    private fun runStartedService(): Intent {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Other services' starts are skipped; first throws if the queue runs out without a
        // DownloadService intent.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == DownloadService::class.java.name }
        // create() followed by startCommand(flags 0, startId 1) calls onCreate and onStartCommand,
        // as for a freshly started service.
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        return intent
    }

    @Test
    fun aPublicationIsDownloadedPausedResumedAndDeleted() {
        compose.idleUntil { compose.onAllNodesWithContentDescription("Versions").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Versions").onFirst().tap()
        compose.idleUntil { compose.onAllNodesWithContentDescription("Download").fetchSemanticsNodes().isNotEmpty() }
        // The Download buttons are counted before the tap, so the later check can expect exactly
        // one fewer once the version is stored.
        val notDownloaded = compose.onAllNodesWithContentDescription("Download").fetchSemanticsNodes().size
        compose.onAllNodesWithContentDescription("Download").onFirst().tap()
        compose.onNodeWithContentDescription("Menu").tap()
        compose.onNodeWithText("Download manager").tap()

        // While the server answers nothing, the download stays in progress and can be paused.
        val intent = synchronized(server.state) {
            val intent = runStartedService()
            compose.waitForText("Pause")
            compose.onNodeWithText("Pause").tap()
            compose.waitForText("Resume")
            intent
        }
        // The ids are read from the app's own intent, so the checks follow whichever version was
        // listed first.
        val documentId = intent.getLongExtra("documentId", 0)
        val versionId = intent.getLongExtra("versionId", 0)

        compose.onNodeWithText("Resume").tap()
        // Resume sends a new start request, which also has to be run by hand.
        runStartedService()
        compose.idleUntil {
            // ProgressBarRangeInfo(1f, 0f..1f) is a bar at the top of its range, meaning the
            // download is complete.
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..1f)))
                .fetchSemanticsNodes().isNotEmpty()
        }
        // pages[1] is the version's second page. Its stored bytes must equal the PDF that
        // ServerFiles builds from the same text, width and height.
        val page = server.state.documents.first { it.id == documentId }.versions.first { it.id == versionId }.pages[1]
        val stored = runBlocking { AppGraph.get<PageDataRepository>().loadPageData(documentId, versionId, page.id, false) }
        assertArrayEquals(ServerFiles.pdf(page.text, page.width, page.height), stored?.bytes)

        // Finished, its Delete clears the entry; the version stays downloaded and opens from its card.
        compose.waitForText("Pause", shown = false)
        compose.onNodeWithText("Delete").tap()
        // Delete removes the manager entry, but the page file must still exist afterwards.
        compose.idleUntil { compose.onAllNodesWithText("Delete").fetchSemanticsNodes().isEmpty() }
        assertTrue(DocumentStorage.getPageFile(ApplicationProvider.getApplicationContext(), documentId, page.id).exists())
        compose.onNodeWithContentDescription("Library").tap()
        compose.idleUntil { compose.onAllNodesWithContentDescription("Versions").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Versions").onFirst().tap()
        compose.idleUntil {
            // One Download button fewer shows that this version is now marked as downloaded.
            compose.onAllNodesWithContentDescription("Download").fetchSemanticsNodes().size == notDownloaded - 1
        }
        compose.onNodeWithContentDescription("Library").tap()
        val document = server.state.documents.first { it.id == documentId }
        compose.waitForDescription(document.name)
        compose.onNodeWithContentDescription(document.name).tap()
        // Tapping the cover opens the reader at page 1 of the version's page count, for example "1
        // / 5" for five pages.
        compose.waitForText("1 / ${document.versions.first { it.id == versionId }.pages.size}")
    }

    companion object {
        lateinit var server: LookUpServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
