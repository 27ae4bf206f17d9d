/*
 * Shows a video in a scaffold whose back button navigates up. The AndroidView factory creates the
 * platform video view once, gives it media controls and the parsed address, and starts playback at
 * once. When the view leaves composition, its playback is stopped.
 */
package de.peltetro.lookup.ui.reader.media.video

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import components.ScreenScaffold
import components.ScreenTopBar

/**
 * Plays the video at [url] full screen in Android's video view, with its playback controls.
 */
@Composable
fun VideoPlayer(
    modifier: Modifier = Modifier,
    navController: NavController,
    url: String,
) {
    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = "", onBack = { navController.navigateUp() }) },
    ) {
        AndroidView(
            modifier = Modifier.padding(this).fillMaxSize(),
            factory = { context ->
                VideoView(context).apply {
                    // The controller is anchored to the video view itself, so its control bar is
                    // placed over the video.
                    setMediaController(MediaController(context).also { it.setAnchorView(this) })
                    setVideoURI(Uri.parse(url))
                    // Playback is started in the factory, so it begins once per created view and
                    // not on every recomposition.
                    start()
                }
            },
            onRelease = { it.stopPlayback() },
        )
    }
}
