/*
 * Serializable enum choosing whether results are ordered by relevance or by page.
 */
package app.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.SortResult")
enum class SortResult {
    BY_RELEVANCE,
    BY_PAGE,
}
