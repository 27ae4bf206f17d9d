/*
 * Immutable UI snapshot; defaults mean disabled, no results and nothing selected.
 */
package app.reader.annotation

import app.model.PdfPageText

data class SearchResultsState(
    val isEnabled: Boolean = false,
    val searchResults: List<PdfPageText> = emptyList(),
    val currentIndex: Int = -1,
    val navigationEvent: SearchNavigationEvent? = null
)
