/*
 * Serializable search result; every field defaults to null, so payloads without those keys still
 * decode.
 */
package app.dto

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponseDTO(
    val entries: List<SearchEntryDTO>? = null,
    private val sessionId: Long? = null,
    private val totalHitCount: Int? = null
)
