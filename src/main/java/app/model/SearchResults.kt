package app.model

import app.settings.SearchMode
import app.settings.SearchScope

/**
 * The published results of the last successful search: the query, the documents searched, the
 * hit pages, and the mode and scope it ran with.
 */
data class SearchResults(
    val query: String,
    val documentIds: List<DocumentRef>,
    val searchResults: List<PdfPageText>,
    val searchMode: SearchMode,
    val scopeFilter: SearchScope
)

/**
 * A document version searched, by document id and version id.
 */
data class DocumentRef(
    val documentId: Long,
    val versionId: Long
)

/**
 * An entry of the recent-search history.
 */
data class RecentSearch(
    val id: Long,
    val query: String,
    val timestamp: Long
)
