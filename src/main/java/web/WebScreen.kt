/*
 * Shows a page in a WebView that fills the scaffold's content area, under a top bar with an empty
 * title whose back action navigates up.
 */
package web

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
 * An image (or any page) at [url], shown full screen in a web view with a back button.
 */
@Composable
fun WebScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    url: String,
) {
    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = "", onBack = { navController.navigateUp() }) },
    ) {
        // The factory runs only when the view is created, so a later change of url does not reload
        // the page.
        AndroidView(
            modifier = Modifier.padding(this).fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    settings.allowFileAccess = true
                    // Built-in zoom lets a shown image be enlarged by pinching.
                    settings.builtInZoomControls = true
                    loadUrl(url)
                }
            },
        )
    }
}
