/*
 * Declares search with saved recent queries: searches return matched PDF page text in a Result,
 * and recent searches and current results are each streamed.
 */
package app.lookup.domain

import app.model.PdfPageText
import app.model.RecentSearch
import app.model.SearchResults
import app.settings.SearchMode
import app.settings.SearchScope
import result.Result
import kotlinx.coroutines.flow.Flow

interface SearchRepository {
    suspend fun saveRecentSearch(search: RecentSearch)
    fun observeRecentSearches(): Flow<List<RecentSearch>>
    fun observeFilters(): Flow<SearchResults?>
    /**
     * selectedDocumentId and selectedVersionId have no defaults, so callers must pass null
     * explicitly when unused.
     */
    suspend fun search(
        query: String,
        searchMode: SearchMode,
        scope: SearchScope,
        selectedDocumentId: Long?,
        selectedVersionId: Long?
    ): Result<List<PdfPageText>>
    /**
     * clearSearch does not suspend, so it can be called outside a coroutine.
     */
    fun clearSearch()
}
