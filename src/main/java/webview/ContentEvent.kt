package webview

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

/**
 * An error the web view client reported for a request.
 */
public data class ContentEvent(
    val request: WebResourceRequest?,
    val error: WebResourceError,
)
