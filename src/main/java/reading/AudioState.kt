package reading

import app.bradefen.PlayAudioState

/**
 * What the reader's sound player shows: nothing, or a sound with its [playback] (loading, then
 * whether it plays, how far it got and its length, as the sound popup has it).
 */
sealed class AudioState {
    data object Idle : AudioState()
    data class Active(val playback: PlayAudioState) : AudioState()
}
