package app.settings

import kotlinx.serialization.Serializable

/**
 * Where a search looks: the open document, the whole library (on the server) or the favourites.
 */
@Serializable
enum class SearchScope {
    DOCUMENT,
    LIBRARY,
    FAVORITES
}
