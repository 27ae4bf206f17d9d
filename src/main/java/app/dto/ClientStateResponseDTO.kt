/*
 * Serializable response with an optional state and timestamp; missing fields decode as null.
 */
package app.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.ClientStateResponseDTO")
data class ClientStateResponseDTO(
    val state: String? = null,
    val timestamp: Long? = null,
)
