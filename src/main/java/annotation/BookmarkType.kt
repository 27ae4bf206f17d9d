package annotation

/**
 * The bookmark of the page shown in the reader: none, a bookmark without a note, or one with a
 * note text.
 */
enum class BookmarkType {
    NO_BOOKMARK,
    EMPTY,
    TEXT
}
