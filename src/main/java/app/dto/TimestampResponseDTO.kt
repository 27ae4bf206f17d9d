package app.dto

import kotlinx.serialization.Serializable

/**
 * Serializable server response carrying a timestamp.
 */
@Serializable
data class TimestampResponseDTO(
    val timestamp: Long
)
