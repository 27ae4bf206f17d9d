package state

import app.model.DocumentVersionExtended
import app.model.FolderData
import app.model.RecentSearch
import app.settings.SearchMode
import app.settings.SearchScope

/**
 * What the search screen shows around the query: the stored mode and scope, whether downloaded
 * versions exist to search (the favourites scope), the recent searches, and the details and
 * version data of the versions searched, by version id.
 */
data class SearchResultsState(
    val mode: SearchMode,
    val scope: SearchScope,
    val searchFavorites: Boolean,
    val recentItems: List<RecentSearch>,
    val previews: Map<Long, DocumentVersionExtended>,
    val unfinishedPageFiles: Map<Long, FolderData?>,
)
