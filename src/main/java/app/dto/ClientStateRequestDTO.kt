/*
 * Serializable request payload that carries one state string.
 */
package app.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientStateRequestDTO(
    private val state: String
)
