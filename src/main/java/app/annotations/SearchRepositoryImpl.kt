/*
 * Runs full-text searches over PDF page text in three scopes, publishes the latest successful
 * result set as a flow, and keeps a deduplicated, capped search history. Document scope searches a
 * local Lucene index for one version after its page data is prefetched and the stop-word file is
 * in place. Favorites scope repeats that per-version search for every document that
 * documentsRepository returns and merges the hits by score. Library scope sends one request to the
 * remote search service with all local version ids and maps the hits back onto local versions.
 * Every call to search records the query in history before searching, whatever the outcome.
 */
package app.annotations

import android.content.Context
import annotation.dao.RelationsDao
import annotation.dao.VersionsDao
import api.SearchService
import app.dto.SortPublications
import app.dto.SortResult
import app.dto.SearchRequestDTO
import app.dto.SearchEntryDTO
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.PageDataRepository
import app.lookup.domain.SearchRepository
import app.model.DocumentRef
import app.model.PdfPageText
import app.model.PdfWordRange
import app.model.RecentSearch
import app.model.SearchResults
import app.storage.DocumentStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import lucene.LuceneIndex
import lucene.LuceneResult
import lucene.LuceneSearcher
import api.ApiError
import app.settings.SearchMode
import app.settings.SearchScope
import result.Result
import entity.SearchHistoryEntity
import entity.Version
import java.io.FileOutputStream

class SearchRepositoryImpl(
    private val applicationContext: Context,
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: PageDataRepository,

    private val searchHistoryDao: RelationsDao,
    private val versionsDao: VersionsDao,
    private val searchApi: SearchService
) : SearchRepository {
    /**
     * Resets the published result set, so observers of observeFilters receive null until the next
     * successful search.
     */
    override fun clearSearch() {
        results.value = null
    }

    override suspend fun search(
        query: String,
        searchMode: SearchMode,
        scope: SearchScope,
        documentId: Long?,
        versionId: Long?
    ): Result<List<PdfPageText>> {
        // History is written before the scope is checked, so queries that fail or have missing ids
        // are still recorded.
        saveToHistory(query)

        return when (scope) {
            SearchScope.DOCUMENT -> {
                // Document scope needs both ids; if either is null, the call fails before any
                // index is opened and the published results stay unchanged.
                if (documentId == null || versionId == null) {
                    return Result.Failure(ApiError.GoogleFailure())
                }
                documentSearch(
                        query = query,
                        searchMode = searchMode,
                        documentId = documentId,
                        versionId = versionId
                ).let { result ->
                    if (result is Result.Success) {
                        // Results are only published on success, so a failed document search
                        // leaves the previous result set visible to observers.
                        results.value = SearchResults(
                                query = query,
                                documentIds = listOf(
                                        DocumentRef(
                                                documentId = documentId,
                                                versionId = versionId
                                        )
                                ),
                                searchResults = result.data,
                                searchMode = searchMode,
                                scopeFilter = scope
                        )
                    }
                    result
                }
            }
            SearchScope.LIBRARY -> {
                // Library and favorites searches publish their own results internally, so they are
                // returned here unchanged.
                librarySearch(
                        query = query,
                        searchMode = searchMode
                )
            }
            SearchScope.FAVORITES -> {
                favoritesSearch(
                        query = query,
                        searchMode = searchMode
                )
            }
        }
    }

    /**
     * Holds the one shared result set that all three scopes overwrite; it is null until a search
     * succeeds or after clearSearch.
     */
    private val results = MutableStateFlow<SearchResults?>(null)

    override fun observeFilters(): Flow<SearchResults?> = results

    /**
     * Re-sorts every emission newest first, so observers get history ordered by timestamp whatever
     * order the DAO returns.
     */
    private val recentSearches: Flow<List<RecentSearch>> =
            searchHistoryDao.getAllRelations().map { relations ->
                relations.sortedByDescending { it.timestamp }.map { entry -> entry.toRecentSearch() }
            }

    override fun observeRecentSearches(): Flow<List<RecentSearch>> = recentSearches

    override suspend fun saveRecentSearch(recentSearch: RecentSearch) {
        searchHistoryDao.deleteRelationsByIds(longArrayOf(recentSearch.id))
    }

    private fun formatQuery(query: String, searchMode: SearchMode): String {
        return when (searchMode) {
            SearchMode.SMART -> query
            // Character mode wraps the raw query in angle brackets, so "abc" becomes "<abc>";
            // smart mode passes the query through unchanged. Both the local and the remote paths
            // use this form.
            SearchMode.CHARACTER -> "<$query>"
        }
    }

    /**
     * The remote DTO fields are nullable, so each missing value falls back to an empty string, 0,
     * 0f or an empty range list. Version metadata comes from the local Version row, not from the
     * hit.
     */
    private fun mapRemoteHit(hit: SearchEntryDTO, version: Version): PdfPageText {
        return PdfPageText(text = hit.bestFragment ?: "",
                pageNumber = hit.pageNumber ?: 0,
                hitCount = hit.resultsCount ?: 0,
                score = hit.score ?: 0f,
                wordRanges = hit.offsets?.map {
                    PdfWordRange(
                            start = it.start ?: 0,
                            length = it.length ?: 0
                    )
                } ?: emptyList(),
                versionId = version.id,
                versionTitle = version.title,
                versionName = version.edition,
                documentId = version.documentId,
                author = version.authors
        )
    }

    private fun mapLuceneResult(result: LuceneResult, version: Version): PdfPageText {
        return PdfPageText(text = result.bestFragment,
                pageNumber = result.pageNumber,
                hitCount = result.resultsCount,
                score = result.score,
                wordRanges = result.termInfos.map { PdfWordRange(it.start, it.end - it.start) },
                versionId = version.id,
                versionTitle = version.title,
                versionName = version.edition,
                documentId = version.documentId,
                author = version.authors,
                labels = result.titles,
                matchedTerms = result.matchedTerms
        )
    }

    private suspend fun documentSearch(
        query: String,
        searchMode: SearchMode,
        documentId: Long,
        versionId: Long
    ): Result<List<PdfPageText>> {
        // Takes only the current value of the version flow; if no version row exists, the search
        // fails before any files are touched.
        val version = versionsDao.observeVersion(versionId).first()
                ?: return Result.Failure(ApiError.GoogleFailure())

        // Prefetching must succeed first, because the index directory for this version is read
        // right after; a prefetch failure is passed on with its original error.
        val prefetchResult = documentFilesRepository.prefetch(documentId, versionId)

        if (prefetchResult is Result.Failure) return Result.Failure(prefetchResult.error)

        // The stop-word file has to exist on disk before its path is handed to the index below.
        val wordResult = loadStopWordFile()
        if (wordResult is Result.Failure) return Result.Failure(wordResult.error)

        // Any exception from opening or querying the index becomes a failure result instead of
        // escaping to the caller.
        return try {
            val luceneIndex = LuceneIndex(
                    DocumentStorage.getCacheIndexDir(applicationContext, versionId).path
            ).apply {
                addPath(DocumentStorage.getGermanStopWordsFile(applicationContext).path)
            }

            Result.Success(
                    value = LuceneSearcher(
                            luceneIndex,
                            false,
                            false
                    ).search(formatQuery(query, searchMode))
                            .map { luceneResult ->
                                mapLuceneResult(
                                        result = luceneResult,
                                        version = version
                                )
                            })
        } catch (e: Exception) {
            return Result.Failure(ApiError.GoogleFailure(e))
        }
    }

    class ScoreComparator : Comparator<PdfPageText> {
        /**
         * Compares o2 with o1 to sort in descending order, so a hit with score 0.9 comes before
         * one with score 0.4.
         */
        override fun compare(o1: PdfPageText, o2: PdfPageText): Int =
                o2.score.compareTo(o1.score)
    }

    private suspend fun favoritesSearch(query: String,
                                        searchMode: SearchMode): Result<List<PdfPageText>> {
        val searchResults = mutableListOf<PdfPageText>()

        // Each document's documentId and id are paired into a ref; only the first emission of the
        // flow is used.
        val refs = documentsRepository.observeAll().first().map { document ->
            DocumentRef(documentId = document.documentId, versionId = document.id)
        }

        // Versions are searched one after another, and the first failure ends the loop, discarding
        // hits already collected and leaving the published results unchanged.
        refs.forEach { ref ->
            val result = documentSearch(query = query,
                    searchMode = searchMode,
                    documentId = ref.documentId,
                    versionId = ref.versionId
            )

            if (result is Result.Success) searchResults.addAll(result.data)

            if (result is Result.Failure) return Result.Failure(result.error)
        }

        // Hits from different versions are merged, and the merged list is then ordered by score;
        // local document searches return their hits in searcher order.
        if (searchResults.size > 1) searchResults.sortWith(ScoreComparator())

        results.value = SearchResults(query = query,
                searchResults = searchResults,
                documentIds = refs,
                searchMode = searchMode,
                scopeFilter = SearchScope.FAVORITES
        )

        return Result.Success(searchResults)
    }

    /**
     * Runs on the IO dispatcher. The asset is copied only when the target file is missing, so
     * later calls return at once.
     */
    private suspend fun loadStopWordFile(): Result<Unit> = withContext(Dispatchers.IO) {
        val stopWordsFile = DocumentStorage.getGermanStopWordsFile(applicationContext)
        if (stopWordsFile.exists()) return@withContext Result.Success(Unit)

        try {
            applicationContext.assets.open("german_stop.txt").use { input ->
                FileOutputStream(stopWordsFile).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed copy may leave a partial file; deleting it means the exists check above
            // will not treat it as complete, and the next call retries the copy.
            stopWordsFile.delete()
            return@withContext Result.Failure(ApiError.GoogleFailure(e))
        }

        return@withContext Result.Success(Unit)
    }

    private suspend fun librarySearch(query: String, searchMode: SearchMode): Result<List<PdfPageText>> {
        // Indexes local versions by id, both to send their ids in the request and to join remote
        // hits back to local metadata.
        val localVersionsById = versionsDao.getAllVersions().first().associateBy { it.id }

        val result: Result<List<PdfPageText>> =
                when (val result = searchApi.search(
                        SearchRequestDTO(
                                query = formatQuery(query, searchMode),
                                versions = localVersionsById.keys.toList(),
                                sortPublications = SortPublications.NONE,
                                sortResult = SortResult.BY_RELEVANCE
                        )
                )) {
                    is Result.Failure -> {
                        Result.Failure(result.error)
                    }

                    is Result.Success -> {
                        Result.Success(
                                value = buildList {
                                    result.data.entries?.forEach { dto ->
                                        val version = localVersionsById[dto.versionId ?: return@forEach] ?: return@forEach

                                        add(mapRemoteHit(dto, version))
                                    }
                                }
                        )
                    }
                }

        if (result is Result.Success) {
            // Several hits can come from the same page set, so refs are deduplicated; hits from
            // one version yield a single DocumentRef.
            val refs = result.data.map {
                DocumentRef(
                        documentId = it.documentId,
                        versionId = it.versionId
                )
            }.distinct()

            results.value = SearchResults(
                    query = query,
                    documentIds = refs,
                    searchResults = result.data,
                    searchMode = searchMode,
                    scopeFilter = SearchScope.LIBRARY
            )
        }

        return result
    }

    /**
     * Adds a search query to recent searches, deduplicated.
     */
    private suspend fun saveToHistory(query: String) {
        // Reads one snapshot of the whole history to check for the query, which is matched by
        // exact string.
        val existing = searchHistoryDao.getAllRelations().first()

        if (existing.any { it.query == query }) {
            // A repeated query only has its timestamp refreshed, which moves it to the top of the
            // recent list; the entry count is unchanged, so no trim is needed before returning.
            searchHistoryDao.updateRelations(
                    existing.find { it.query == query }!!.copy(
                            timestamp = System.currentTimeMillis()
                    )
            )
            return
        }

        searchHistoryDao.insertRelations(
                SearchHistoryEntity(
                        query = query,
                        timestamp = System.currentTimeMillis()
                )
        )

        // Trimming runs only after an insert, since only an insert can push the history past its
        // cap.
        trimHistory()
    }

    /**
     * Trims search history to its 20 most recent entries.
     */
    private suspend fun trimHistory() {
        val searchHistory = searchHistoryDao.getAllRelations().first().sortedByDescending { it.timestamp }
        // Newest first, so with 25 entries the 5 oldest (indices 20 to 24) are deleted.
        if (searchHistory.size <= 20) return

        val oldSearchesToDelete = searchHistory.subList(20, searchHistory.size)

        searchHistoryDao.deleteRelationsByIds(oldSearchesToDelete.map { it.id }.toLongArray())
    }

    companion object
}
