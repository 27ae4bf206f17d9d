/*
 * Draws a stateless bar from a PlayAudioState and three callbacks. Only the Playing state enables
 * play/pause and stop and shows the time, while close works in every state.
 */
package readerui

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.bradefen.PlayAudioState
import de.peltetro.lookup.ui.util.DurationFormat
import de.peltetro.physician.R

/**
 * The reader's sound player: play or pause and stop while the sound is loaded, the time played of
 * its length, and close.
 */
@Composable
fun AudioPlayerBar(
    modifier: Modifier,
    playback: PlayAudioState,
    onPlayPause: () -> Unit,
    onStop: () -> Unit,
    onClose: () -> Unit,
) {
    // Any other state, such as Loading, gives null, which disables both buttons and hides the
    // time.
    val playing = playback as? PlayAudioState.Playing
    Surface(modifier, elevation = 4.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onPlayPause, enabled = playing != null) {
                // The label shows pause only while Playing reports isPlaying. Otherwise it shows
                // play.
                Text(stringResource(if (playing?.isPlaying == true) R.string.sound_playback_pause else R.string.common_play))
            }
            TextButton(onClick = onStop, enabled = playing != null) {
                Text(stringResource(R.string.common_stop))
            }
            if (playing != null) {
                // progress is a fraction of duration, which is in milliseconds, and both values
                // become whole seconds. Example: progress 0.25 with duration 200000 gives 50 of
                // 200. Integer division drops a partial second, so 200500 also gives 200.
                Text(DurationFormat.format((playing.progress * playing.duration / 1000).toInt()) + " / " + DurationFormat.format(playing.duration / 1000))
            }
            IconButton(onClick = onClose) {
                Icon(painterResource(R.drawable.ic_cross), stringResource(R.string.sound_playback_close))
            }
        }
    }
}
