package app.reader.page

/**
 * Something a tap on a page asks the reader to do once: nothing, or show another page (0-based)
 * or open a web address.
 */
sealed class PageEvent {
    object None : PageEvent()
    data class ScrollToPage(val page: Int) : PageEvent()
    data class OpenUrl(val url: String) : PageEvent()
}
