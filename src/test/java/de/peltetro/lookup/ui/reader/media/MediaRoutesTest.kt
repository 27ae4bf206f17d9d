/*
 * Each test opens media routes directly on the app's navigation graph and checks the Android views
 * they create. These are a web view and a video view, so they are looked up in the window's view
 * tree rather than through Compose semantics. Each check waits until a view has loaded the
 * expected URL from the local server.
 */
package de.peltetro.lookup.ui.reader.media

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.MainTab
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import de.peltetro.lookup.showAppGraph

/**
 * The media routes of the app's graph: an image opens in a web view, a video in the video
 * view, a PDF link in a web view under its title.
 */
@RunWith(AndroidJUnit4::class)
class MediaRoutesTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Collects every view of type T under the decor view, at any depth.
     */
    private inline fun <reified T : View> shownViews(): List<T> = allViews(compose.activity.window.decorView).filterIsInstance<T>()

    /**
     * Walks the tree depth-first, listing a view before its children; a view that is not a
     * ViewGroup yields just itself.
     */
    private fun allViews(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Robolectric's shadow records the last URL a WebView was asked to load; the check needs an
     * exact match.
     */
    private fun waitForWebView(url: String) =
        compose.waitUntil(10_000) { shownViews<WebView>().any { shadowOf(it).lastLoadedUrl == url } }

    @Test
    fun imageVideoAndPdfOpenTheirRoutes() {
        // Opened as an annotation's attachments would open them, in the app's graph.
        val navController = compose.showAppGraph()
        val base = LocalServer.baseUrl

        compose.runOnUiThread { navController.navigate(MainTab.imageRoute("${base}media/checkliste.png")) }
        waitForWebView("${base}media/checkliste.png")

        compose.runOnUiThread { navController.navigate(MainTab.videoRoute("${base}media/film.mp4")) }
        // The shadow's videoURIString holds the URI given to the VideoView.
        compose.waitUntil(10_000) { shownViews<VideoView>().any { shadowOf(it).videoURIString == "${base}media/film.mp4" } }

        compose.runOnUiThread { navController.navigate(MainTab.pdfRoute("Checkliste", Uri.parse("${base}media/checkliste.pdf"))) }
        // The PDF route shows its title as text in addition to the web view.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Checkliste")).fetchSemanticsNodes().isNotEmpty() }
        waitForWebView("${base}media/checkliste.pdf")
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
