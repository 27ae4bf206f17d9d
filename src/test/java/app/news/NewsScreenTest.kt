/*
 * Drives MainActivity through the Compose test rule against a LookUpServer that is started once
 * for the class. openNews waits for the News tab and opens it. refreshUntil pulls the list down
 * and waits for a title to appear. The first test adds an entry to the server's state between two
 * refreshes. The second activates the installation through the InstallationRepository from
 * AppGraph, opens an item, and checks that the details WebView loaded a local file holding the
 * item's body.
 */
package app.news

import android.webkit.WebView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.InstallationRepository
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import result.Result
import server.LookUpServer
import server.NewsEntry

/**
 * The news tab and a news item's details from the start, against the replacement
 * server: pull to refresh loads the news (the library's sync may have loaded them already), an item added on the server comes with the next
 * refresh, and an item opens only with an active activation code.
 */
@RunWith(AndroidJUnit4::class)
class NewsScreenTest {

    /**
     * Launches MainActivity before each test.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun openNews() {
        // Waits up to 10 seconds for the tab to appear, then taps it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("News")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("News").performClick()
    }

    /**
     * Each waitUntil has its own 10-second limit and throws when it runs out. A swipe down on the
     * first scrollable node triggers pull to refresh.
     */
    private fun refreshUntil(text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theNewsTabListsTheNewsAndRefreshBringsAnAddedItem() {
        openNews()
        refreshUntil("Wartung")
        // performScrollToNode fails if no node has the title, so scrolling to each one checks that
        // it was loaded, even when it is off screen.
        listOf("Neue Auflage Arbeitsschutz", "Brandschutz: Ausgabe 2", "Gefahrstoffe aktuell")
            .forEach { compose.onNode(hasScrollAction()).performScrollToNode(hasText(it)) }

        // The entry goes into the server's live state, so the app sees it only through the next
        // refresh.
        server.state.news += NewsEntry(5, "2024-07-01 08:00:00", "Neue Funktion", "Suche in Notizen.", "<p>Neu.</p>")
        // Scrolls back to the top so the next swipe down refreshes instead of scrolling the list.
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        refreshUntil("Neue Funktion")
        compose.onNodeWithText("Suche in Notizen.").assertExists()
    }

    @Test
    fun anItemOpensItsDetailsOnlyWithAnActiveCode() {
        openNews()
        refreshUntil("Wartung")

        compose.onNodeWithText("Wartung").performClick()
        // Without activation, tapping the item shows this dialog instead of the details; OK closes
        // it.
        compose.onNodeWithText("You need an activation code to read this news item.").assertExists()
        compose.onNodeWithText("OK").performClick()

        // Activates the installation directly with a code the server accepts as active, bypassing
        // the UI.
        val activated = runBlocking { AppGraph.get<InstallationRepository>().checkInstallation("ACTIVE-1", "secret1") }
        assertTrue(activated is Result.Success)
        // Lets the UI take up the new activation state before the item is tapped again.
        compose.waitForIdle()

        compose.onNodeWithText("Wartung").performClick()
        // Waiting for the summary text to disappear shows that the list was left for the details
        // screen, where the title stays visible.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Kurze Wartung am Wochenende.")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Wartung").assertExists()
        // The WebView is not a Compose node, so it is found by walking the activity's view tree.
        val webView = compose.activity.window.decorView.findViewOfType<WebView>()
        val url = shadowOf(webView).lastLoadedUrl
        // The URL is passed as the failure message so that a mismatch shows it.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/4"))
        // Strips the scheme to read the loaded file and checks that it holds the item's body text.
        assertTrue(java.io.File(url.removePrefix("file://")).readText().contains("Am Wochenende ist der Dienst"))
    }

    /**
     * reified T supplies the class to look for; checkNotNull throws when no view of that type
     * exists.
     */
    private inline fun <reified T> android.view.View.findViewOfType(): T =
        checkNotNull(find(this, T::class.java)) as T

    /**
     * Depth first: the view itself is checked before its children, and the first match in child
     * order wins.
     */
    private fun find(view: android.view.View, type: Class<*>): android.view.View? = when {
        type.isInstance(view) -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /**
     * The server is shared by all tests in the class; startServer sets it before the first test
     * and stopServer stops it after the last.
     */
    companion object {
        private lateinit var server: LookUpServer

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
