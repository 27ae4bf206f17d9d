package app.settings

import kotlinx.serialization.Serializable

/**
 * The stored search preferences.
 */
@Serializable
data class SearchSettings(
    val searchMode: SearchMode = SearchMode.SMART
)
