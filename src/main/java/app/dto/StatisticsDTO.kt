/*
 * Serializable wrapper for one statistic string, encoded under the key statistic, not data.
 */
package app.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.StatisticsDTO")
data class StatisticsDTO(
    @SerialName("statistic")
    val data: String,
)
