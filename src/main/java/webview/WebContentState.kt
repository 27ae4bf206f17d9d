package webview

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * State of a web view.
 */
public class WebContentState(webContent: WebContent) {
    /**
     * Current URL being rendered.
     */
    public var currentUrl: String? by mutableStateOf(null)

    /**
     * Current web content being rendered.
     */
    public var webContent: WebContent by mutableStateOf(webContent)

    /**
     * Current loading state.
     */
    public var loadingState: LoadingState by mutableStateOf(LoadingState.Initialized)

    /**
     * Title received from a web view, can be null.
     */
    public var pageTitle: String? by mutableStateOf(null)

    /**
     * Favicon received from a web view, can be null.
     */
    public var favicon: Bitmap? by mutableStateOf(null)

    /**
     * List of all events sent by the web view client.
     */
    public val contentEvents: SnapshotStateList<ContentEvent> = mutableStateListOf()

    /**
     * Saved state of the web view.
     */
    public var savedState: Bundle? = null

    /**
     * The WebView instance used for this state.
     */
    public var webView: WebView? by mutableStateOf(null)
}
