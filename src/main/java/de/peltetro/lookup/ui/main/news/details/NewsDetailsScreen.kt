package de.peltetro.lookup.ui.main.news.details

import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.ScreenScaffold
import components.ScreenTopBar

/**
 * One news item: its title in the top bar and its page, loaded from the news folder.
 */
@Composable
fun NewsDetailsScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: NewsDetailsViewModel = hiltViewModel(),
) {
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            ScreenTopBar(title = model.uiState.item?.title.orEmpty(), onBack = { navController.navigateUp() })
        },
    ) {
        AndroidView(
            modifier = Modifier.padding(this).fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    // the page and its pictures are files of the app
                    settings.allowFileAccess = true
                    loadUrl(model.fileUrl)
                }
            },
        )
    }
}
