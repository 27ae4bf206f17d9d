package webview

import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callers never touch the WebView. Commands go into a shared flow, and handleNavigationEvents
 * applies them to whichever WebView is currently collecting.
 */
public class WebViewNavigator(
    private val coroutineScope: CoroutineScope,
) {

    /**
     * Sent navigation events.
     */
    private val navigationEvents = MutableSharedFlow<NavigationEvent>(replay = 0)

    /**
     * True when the web view is able to navigate backwards, false otherwise.
     */
    public var canGoBack: Boolean by mutableStateOf(false)

    /**
     * True when the web view is able to navigate forwards, false otherwise.
     */
    public var canGoForward: Boolean by mutableStateOf(false)

    /**
     * Task which observes all navigation events and propagates them to [webView].
     */
    public suspend fun handleNavigationEvents(webView: WebView): Nothing = withContext(Dispatchers.Main) {
        // collect never returns, so this runs until its coroutine is cancelled, which is why the
        // return type is Nothing. With replay = 0, a collector that starts late receives only
        // events emitted after it starts.
        navigationEvents.collect { navigationEvent ->
            when (navigationEvent) {
                is NavigationEvent.GoBack -> webView.goBack()
                is NavigationEvent.LoadHtml -> with(navigationEvent) {
                    // Null base URL, MIME type, encoding and history URL are passed through
                    // unchanged, so the WebView applies its own defaults.
                    webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl)
                }

                is NavigationEvent.LoadUrl -> with(navigationEvent) {
                    webView.loadUrl(url, additionalHttpHeaders)
                }
            }
        }
    }

    /**
     * Emits a back navigation event.
     */
    public fun navigateBack() {
        // Launching here lets non-suspending callers, such as click handlers, send events. emit
        // may suspend until a slow collector receives the event.
        coroutineScope.launch {
            navigationEvents.emit(NavigationEvent.GoBack)
        }
    }

    /**
     * Possible navigation events handled by WebView.
     */
    private sealed interface NavigationEvent {
        data class LoadUrl(
            val url: String,
            val additionalHttpHeaders: Map<String, String>,
        ) : NavigationEvent

        data class LoadHtml(
            val html: String,
            val baseUrl: String?,
            val mimeType: String?,
            val encoding: String?,
            val historyUrl: String?,
        ) : NavigationEvent

        /**
         * An object with no data, so every back event is the same instance.
         */
        object GoBack : NavigationEvent
    }
}
