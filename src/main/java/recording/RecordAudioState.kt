package recording

/**
 * The record popup's state: whether it records, when the recording started
 * ([recordingDuration], epoch milliseconds) and when the state was last refreshed ([updatedAt]);
 * their difference is the time recorded.
 */
data class RecordAudioState(
    val isRecording: Boolean = false,
    val recordingDuration: Long = 0L,
    val updatedAt: Long = 0L,
)
