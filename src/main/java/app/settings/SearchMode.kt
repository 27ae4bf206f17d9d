package app.settings

import kotlinx.serialization.Serializable

/**
 * SMART searches the query as typed; CHARACTER searches the exact character sequence.
 */
@Serializable
enum class SearchMode {
    SMART,
    CHARACTER
}
