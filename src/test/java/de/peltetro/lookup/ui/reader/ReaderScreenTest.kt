package de.peltetro.lookup.ui.reader

import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import kotlinx.serialization.json.jsonPrimitive
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.LinkHandler
import app.lookup.domain.PageDataRepository
import app.model.AccessStatus
import org.junit.Assert.assertEquals
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.LookUpServer
import de.peltetro.lookup.waitForText

/**
 * The reader from the start against the replacement server: a downloaded version opens on its
 * first page, swiping and go-to-page reach page 3, a page out of range is refused, and leaving and
 * reopening returns to page 3; a bookmark's note shows and survives a restart; the
 * concurrent-reading slot is asked for and the reading time reaches the server's statistics;
 * a deep link opens the reader at its page, and the details of a version not downloaded.
 */
@RunWith(AndroidJUnit4::class)
class ReaderScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aDownloadedVersionOpensAndKeepsItsPage() {
        downloadVersion(1, 12)
        openLink(compose, "https://lookup.example/?documentID=1")
        compose.waitForText("1 / 5")

        compose.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
        compose.waitForText("2 / 5")

        compose.onNodeWithText("2 / 5").performClick()
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("9")
        compose.onNodeWithText("OK").assertIsNotEnabled()
        field.performTextInput("3")
        compose.onNodeWithText("OK").assertIsEnabled().performClick()
        compose.waitForText("3 / 5")

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("3 / 5")).fetchSemanticsNodes().isEmpty() }
        openLink(compose, "https://lookup.example/?documentID=1")
        compose.waitForText("3 / 5")
    }

    @Test
    fun aBookmarkWithItsNoteShowsAndSurvivesARestart() {
        openVersion12At(compose, 2)

        compose.onNodeWithContentDescription("Bookmark").performClick()
        compose.onNodeWithTag("bookmark_note").performTextInput("Gefaehrdung pruefen")
        compose.onNodeWithText("OK").performClick()
        waitForBookmarkIndicator()
        compose.onNodeWithContentDescription("Bookmark").performClick()
        compose.waitForText("Gefaehrdung pruefen")
        compose.onNodeWithText("Cancel").performClick()

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.activityRule.scenario.recreate()
        openLink(compose, "https://lookup.example/#doc/12/2")
        compose.waitForText("2 / 5")
        waitForBookmarkIndicator()
        compose.onNodeWithContentDescription("Bookmark").performClick()
        compose.waitForText("Gefaehrdung pruefen")
    }

    /** A tap on the page hides the header; the page's stored bookmark then shows as an indicator. */
    private fun waitForBookmarkIndicator() {
        tapPage()
        compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("Bookmark")).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("2 / 5").assertDoesNotExist()
        tapPage()
        compose.waitForText("2 / 5")
    }

    private fun tapPage() {
        compose.onRoot().performTouchInput { click(center) }
        // The page view waits out the double-tap time before it takes a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.waitForIdle()
    }

    @Test
    fun readingKeepsItsSlotAliveAndItsTimeReachesTheStatistics() {
        downloadVersion(1, 11)
        openLink(compose, "https://lookup.example/#doc/11/1")
        compose.waitForText("1 / 4")
        // The main looper's clock moves on as a device's would, so the reader's delayed calls run.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The server changes its state under this lock while it answers.
            synchronized(server.state) { 11L in server.state.readingSlots }
        }

        // Reading time is counted in whole seconds of the real clock.
        Thread.sleep(1_200)
        compose.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
        compose.waitForText("2 / 4")
        // The main screen uploads the queued statistics when it starts again.
        compose.activityRule.scenario.recreate()
        compose.waitUntil(10_000) {
            synchronized(server.state) {
                server.state.statistics.any {
                    it["param1"]?.jsonPrimitive?.content == "11" && (it["param3"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0) >= 1
                }
            }
        }
    }

    @Test
    fun aDeepLinkOpensTheReaderAtItsPage() {
        openVersion12At(compose, 3)

        // A page outside the version is not opened.
        val links = AppGraph.get<LinkHandler>()
        runBlocking { links.processLink(Uri.parse("https://lookup.example/#doc/12/6")) }
        assertEquals(AccessStatus.Unknown, links.observeLinks().value?.accessStatus)
    }

    @Test
    fun aDeepLinkToAVersionNotDownloadedOpensItsDetails() {
        runBlocking { AppGraph.get<DocumentsRepository>().syncAll() }
        openLink(compose, "https://lookup.example/?documentID=1")
        compose.waitForText("Versions")

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Versions", shown = false)
        openLink(compose, "https://lookup.example/#doc/11/2")
        compose.waitForText("Versions")
    }

    companion object {
        /** Syncs the library and downloads a version through the app's own repositories. */
        fun downloadVersion(documentId: Long, versionId: Long) = runBlocking {
            AppGraph.get<DocumentsRepository>().syncAll()
            AppGraph.get<PageDataRepository>().importPages(this, documentId, versionId)
        }

        /** Hands a link to MainActivity's view model, as an intent's data would. */
        fun openLink(compose: androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, MainActivity>, link: String) {
            compose.runOnUiThread {
                ViewModelProvider(compose.activity)[MainViewModel::class.java].handleDeepLink(Uri.parse(link))
            }
        }

        /** Downloads version 12 of the seeded publication and opens it in the reader at [page]. */
        fun openVersion12At(compose: androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, MainActivity>, page: Int) {
            downloadVersion(1, 12)
            openLink(compose, "https://lookup.example/#doc/12/$page")
            compose.waitForText("$page / 5")
        }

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
