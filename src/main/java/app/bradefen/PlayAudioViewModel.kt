package app.bradefen

import android.app.Application
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * What the sound popup shows: nothing until the sound is loaded, then whether it plays, how far
 * it got (0 to 1) and its length in milliseconds.
 */
sealed class PlayAudioState {
    data object Loading : PlayAudioState()
    data class Playing(val isPlaying: Boolean, val progress: Float, val duration: Int) : PlayAudioState()
}

/**
 * Plays the sound at [uri] with the platform's MediaPlayer for the sound popup: [play], [pause],
 * and [stop], which goes back to the start; the player is released with the view model.
 */
class PlayAudioViewModel @AssistedInject constructor(
    @Assisted uri: Uri,
    application: Application,
) : AndroidViewModel(application) {

    var state: PlayAudioState by mutableStateOf(PlayAudioState.Loading)
        private set

    private var progressJob: Job? = null

    private val player = MediaPlayer().apply {
        setDataSource(application, uri)
        setOnPreparedListener { state = PlayAudioState.Playing(false, 0f, it.duration) }
        setOnCompletionListener { stop() }
        prepareAsync()
    }

    fun play() {
        val current = state as? PlayAudioState.Playing ?: return
        player.start()
        state = current.copy(isPlaying = true)
        // The progress follows the player while it plays.
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            while (isActive) {
                state = current.copy(isPlaying = true, progress = player.currentPosition / current.duration.coerceAtLeast(1).toFloat())
                delay(100)
            }
        }
    }

    fun pause() {
        val current = state as? PlayAudioState.Playing ?: return
        progressJob?.cancel()
        if (player.isPlaying) player.pause()
        state = current.copy(isPlaying = false)
    }

    fun stop() {
        val current = state as? PlayAudioState.Playing ?: return
        pause()
        player.seekTo(0)
        state = current.copy(isPlaying = false, progress = 0f)
    }

    override fun onCleared() {
        progressJob?.cancel()
        player.release()
    }

    /**
     * Makes the player of one sound.
     */
    @dagger.assisted.AssistedFactory
    interface Factory {
        fun create(uri: Uri): PlayAudioViewModel
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun provideFactory(factory: Factory, uri: Uri): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = factory.create(uri) as T
        }
    }
}
