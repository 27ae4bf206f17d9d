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
        stop()
        @Suppress("DEPRECATION")
        val created = MediaRecorder()
        try {
            created.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            created.release()
            throw e
        }
        recorder = created
    }

    fun stop() {
        recorder?.apply {
            try {
                stop()
            } catch (e: RuntimeException) {
                // No audio was captured, so the output file holds no usable data.
            } finally {
                release()
            }
        }
        recorder = null
    }
}
