/*
 * Turns the URI into its string form and loads it in a WebView that fills the content area under a
 * titled top bar; back navigates up.
 */
package weblink

import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import components.ScreenScaffold
import components.ScreenTopBar

/**
 * A web link or PDF at [uri], under its [title], shown in a web view with a back button.
 */
@Composable
fun WebLinkScreen(
    title: String,
    uri: Uri,
    navController: NavController,
) {
    ScreenScaffold(
        topBar = { ScreenTopBar(title = title, onBack = { navController.navigateUp() }) },
    ) {
        // padding(this) keeps the view clear of the top bar; the factory runs once, so a new uri
        // does not reload the page.
        AndroidView(
            modifier = Modifier.padding(this).fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    // JavaScript and file access are both on, so scripted pages and file URIs can
                    // load.
                    settings.javaScriptEnabled = true
                    settings.allowFileAccess = true
                    loadUrl(uri.toString())
                }
            },
        )
    }
}
