package audio

import android.media.MediaRecorder
import java.io.File

/**
 * Records the microphone into [file] (AAC in an MPEG-4 container) with the platform's
 * MediaRecorder; each start begins the file anew.
 */
class AudioRecorder(private val file: File) {
    private var recorder: MediaRecorder? = null

    /** True between [start] and [stop]. */
    val isRecording: Boolean get() = recorder != null

    fun start() {
        @Suppress("DEPRECATION")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            prepare()
            start()
        }
    }

    fun stop() {
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
    }
}
