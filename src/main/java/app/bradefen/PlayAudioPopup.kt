/*
 * Renders the audio popup only while the view model is in the Playing state, passing its progress
 * and duration through to AudioPopup. The button pauses or resumes playback, while closing the
 * popup or the app going to the background stops playback before dismissing.
 */
package app.bradefen

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.OnBackgroundEvent
import de.peltetro.physician.R

@Composable
fun PlayAudioPopup(
    viewModel: PlayAudioViewModel,
    onDismiss: () -> Unit,
) {
    val state = viewModel.state
    // Any other state renders nothing here.
    if (state !is PlayAudioState.Playing) {
        return
    }
    val title = stringResource(R.string.sound_playback_title)
    val onDismissAndStop = {
        viewModel.stop()
        onDismiss()
    }
    val button = if (state.isPlaying) {
        stringResource(R.string.common_stop)
    } else {
        stringResource(R.string.common_play)
    }
    val onButton = {
        if (state.isPlaying) {
            viewModel.pause()
        } else {
            viewModel.play()
        }
    }

    AudioPopup(
        title = title,
        onDismiss = onDismissAndStop,
        progress = state.progress,
        totalTimeMillis = state.duration,
        button = button,
        onButton = onButton,
    )
    OnBackgroundEvent {
        viewModel.stop()
        onDismiss()
    }
}
