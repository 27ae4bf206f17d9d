/*
 * A serializable search request with a required query and optional version ids and sort settings.
 */
package app.dto

import kotlinx.serialization.Serializable

/**
 * Only versions has a default, so the two sort keys must appear in the input, even if their value
 * is null.
 */
@Serializable
data class SearchRequestDTO(val query: String, val versions: List<Long>? = null, val sortPublications: SortPublications?, val sortResult: SortResult?)
