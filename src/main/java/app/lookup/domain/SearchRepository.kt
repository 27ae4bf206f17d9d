package app.lookup.domain

import app.model.PdfPageText
import app.model.RecentSearch
import app.model.SearchFilters
import app.settings.SearchFilter
import app.settings.SearchScope
import app.util.Result
import kotlinx.coroutines.flow.Flow

interface SearchRepository {
    suspend fun saveRecentSearch(search: RecentSearch)
    fun observeRecentSearches(): Flow<List<RecentSearch>>
    fun observeFilters(): Flow<SearchFilters>
    /**
     * documentId and startPage have no defaults, so callers must pass null explicitly when unused.
     */
    suspend fun search(
        query: String,
        scope: SearchFilter,
        mode: SearchScope,
        documentId: Long?,
        startPage: Long?
    ): Result<List<PdfPageText>>
    fun clearSearch()
}
