package reading

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.bradefen.PlayAudioState
import app.model.Annotation2
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The reader's player of the sounds attached to annotations: plays one sound file at a time with
 * the platform's MediaPlayer, from its start once it is loaded; [playPause], [stop] (back to the
 * start) and [close], which releases the player.
 */
class AudioPlayer(private val context: Context, private val scope: CoroutineScope) {

    var state: AudioState by mutableStateOf(AudioState.Idle)
        private set

    private var player: MediaPlayer? = null

    private var progressJob: Job? = null

    private val playback: PlayAudioState.Playing?
        get() = (state as? AudioState.Active)?.playback as? PlayAudioState.Playing

    /** Plays [audio] in place of the sound loaded before. */
    fun play(audio: Annotation2.Audio) {
        close()
        state = AudioState.Active(PlayAudioState.Loading)
        player = MediaPlayer().apply {
            setDataSource(context, Uri.fromFile(File(audio.path)))
            setOnPreparedListener {
                state = AudioState.Active(PlayAudioState.Playing(false, 0f, it.duration))
                playPause()
            }
            setOnCompletionListener { stop() }
            prepareAsync()
        }
    }

    fun playPause() {
        val player = player ?: return
        val current = playback ?: return
        progressJob?.cancel()
        if (current.isPlaying) {
            player.pause()
            state = AudioState.Active(current.copy(isPlaying = false))
            return
        }
        player.start()
        state = AudioState.Active(current.copy(isPlaying = true))
        // The progress follows the player while it plays.
        progressJob = scope.launch {
            while (isActive) {
                state = AudioState.Active(current.copy(isPlaying = true, progress = player.currentPosition / current.duration.coerceAtLeast(1).toFloat()))
                delay(100)
            }
        }
    }

    fun stop() {
        val player = player ?: return
        val current = playback ?: return
        progressJob?.cancel()
        if (player.isPlaying) player.pause()
        player.seekTo(0)
        state = AudioState.Active(current.copy(isPlaying = false, progress = 0f))
    }

    fun close() {
        progressJob?.cancel()
        player?.release()
        player = null
        state = AudioState.Idle
    }
}
