/*
 * A serializable record for one search hit, holding an optional fragment, page, score, version and
 * position details such as offsets and titles.
 */
package app.dto

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding succeeds when any key is missing.
 */
@Serializable
data class SearchEntryDTO(
    val bestFragment: String? = null,
    val pageNumber: Int? = null,
    val resultsCount: Int? = null,
    val score: Float? = null,
    val versionId: Long? = null,
    val idref: String? = null,
    val chunkIdx: Int? = null,
    val offsets: List<SearchOffset>? = null,
    val versionTitle: String? = null,
    val titles: List<String>? = null
)
