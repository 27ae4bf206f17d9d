package app.reader.page

import app.model.Annotation2

/**
 * Something a tap on a page asks the reader to do once: nothing, or show another page (0-based)
 * or open a web address, or play a sound attached to an annotation.
 */
sealed class PageEvent {
    object None : PageEvent()
    data class ScrollToPage(val page: Int) : PageEvent()
    data class OpenUrl(val url: String) : PageEvent()
    data class PlayAudio(val audio: Annotation2.Audio) : PageEvent()
}
