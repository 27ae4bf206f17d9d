/*
 * Serializable request with one token, encoded under the key deviceToken instead of token.
 */
package app.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.DeviceTokenRequestDTO")
data class DeviceTokenRequestDTO(
    @SerialName("deviceToken")
    val token: String,
)
