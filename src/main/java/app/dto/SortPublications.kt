/*
 * Serializable enum of publication sort options: no sorting, or ordering by date.
 */
package app.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.SortPublications")
enum class SortPublications {
    NONE,
    BY_DATE,
}
