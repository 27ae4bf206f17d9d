/*
 * Asks the reader to move to the given local page index.
 */
package app.reader.annotation

data class SearchNavigationEvent(val pageIndex: Int)
