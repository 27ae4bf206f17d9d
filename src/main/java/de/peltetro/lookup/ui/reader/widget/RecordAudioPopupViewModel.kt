/*
 * Records audio into a file in the app cache through AudioRecorder and exposes the progress as
 * Compose state. startRecording starts the recorder, stores a start timestamp and then refreshes
 * updatedAt in a loop. stopRecording clears isRecording, which ends that loop. onCleared stops a
 * recorder that is still running when the view model is destroyed.
 */
package de.peltetro.lookup.ui.reader.widget

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import recording.RecordAudioState
import audio.AudioRecorder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.roundToLong

class RecordAudioPopupViewModel(application: Application) : AndroidViewModel(application) {

    var state by mutableStateOf(RecordAudioState())
        private set

    private val context: Context get() = getApplication()

    /**
     * The same file name is used on every recording, so each new recording replaces the previous
     * file.
     */
    val audioFile: File = File(context.cacheDir, "audio.mp3")
    private val recorder = AudioRecorder(audioFile)

    fun startRecording() {
        recorder.start()
        // recordingDuration holds the start time in milliseconds, so the elapsed time is updatedAt
        // minus recordingDuration.
        state = state.copy(
            isRecording = true,
            recordingDuration = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis(),
        )
        viewModelScope.launch {
            // Refresh the timestamp periodically while recording so the elapsed time updates
            while (state.isRecording) {
                // 33.333332 rounds to 33 ms, which gives about 30 updates per second.
                delay(33.333332f.roundToLong())
                state = state.copy(updatedAt = System.currentTimeMillis())
            }
        }
    }

    fun stopRecording() {
        recorder.stop()
        state = state.copy(isRecording = false)
    }

    override fun onCleared() {
        super.onCleared()
        if (recorder.isRecording) {
            recorder.stop()
        }
    }

    fun resetState() {
        // The new state has isRecording false, so a running update loop stops, but the recorder
        // itself is not stopped here.
        state = RecordAudioState()
    }
}
