package app.settings

import kotlinx.serialization.Serializable

/**
 * The stored search preferences: the mode, and the scope of the search in a document and of the
 * search in the library.
 */
@Serializable
data class SearchSettings(
    val mode: SearchMode = SearchMode.SMART,
    val documentScope: SearchScope = SearchScope.DOCUMENT,
    val libraryScope: SearchScope = SearchScope.LIBRARY,
)
