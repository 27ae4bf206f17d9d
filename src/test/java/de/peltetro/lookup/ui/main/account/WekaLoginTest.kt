/*
 * Runs the app in an alternate navigation mode, set as a system property before the server and any
 * activity start and cleared after the class. Log in opens a WebView on a page served by the
 * server. The test fetches that page itself over HTTP, takes its first link and hands it to the
 * WebView's client as a navigation the user made, which is how the app receives the login result.
 * First it checks that backing out of the page leaves the login prompt.
 */
package de.peltetro.lookup.ui.main.account

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.back
import java.net.URL
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The WEKA external login of the WEKA build, started with `lookup.navigationMode` WEKA: the
 * app's own code runs up to the stand-in of the WEKA login page.
 */
@RunWith(AndroidJUnit4::class)
class WekaLoginTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val ui = AccountUi(compose)

    /** Taps the WEKA login's button and waits for its web page, in the WebView it returns. */
    private fun openWebLogin(): WebView {
        ui.click("Log in")
        // Polls the view tree because the WebView only appears after the click. lastLoadedUrl
        // becomes non-null once the app has asked it to load a page.
        compose.waitUntil(15_000) { findWebView(compose.activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl } != null }
        // Cannot be null here, since the wait above ends only once a WebView was found, and throws
        // on timeout.
        return findWebView(compose.activity.window.decorView)!!
    }

    @Test
    fun wekaLoginOpensTheServersPageAndLogsInWithWhatItSendsBack() {
        ui.openAccountTab("Log in with your customer account to access your publications.")

        // Leaving the web page without logging in keeps the reader logged out.
        openWebLogin()
        // Back closes the page; the next wait checks that the WebView has left the hierarchy.
        compose.back()
        compose.waitUntil(15_000) { findWebView(compose.activity.window.decorView) == null }
        ui.waitFor("Log in with your customer account to access your publications.")

        val webView = openWebLogin()
        // Robolectric's WebView does not fetch pages, so the test reads the page straight from the
        // URL the app requested.
        val page = URL(shadowOf(webView).lastLoadedUrl).readText()
        // The first double-quoted href on the page is the address it sends back; !! fails the test
        // if the page has none.
        val back = Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        compose.runOnUiThread {
            // Calling the client's shouldOverrideUrlLoading acts as the user following the link.
            // It runs on the UI thread, where the client expects its callbacks.
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(Uri.parse(back)))
        }
        ui.waitFor("Log out")
        ui.waitFor("alice@example.com")
    }

    /**
     * Depth-first search of the view tree, returning the first WebView found or null.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * A main-frame GET with a gesture and no redirect, the way a link the user tapped reaches the
     * client.
     */
    private fun request(url: Uri) = object : WebResourceRequest {
        override fun getUrl() = url
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startAsTheWekaBuild() {
            // Set before the rule launches the activity in any test of this class.
            System.setProperty("lookup.navigationMode", "WEKA")
            LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stop() {
            LocalServer.stop()
            // Cleared after the server stops, so later test classes start without this mode.
            System.clearProperty("lookup.navigationMode")
        }
    }
}
