package app.dto

import kotlinx.serialization.Serializable

/**
 * A Google Play purchase as the server verifies it: the purchase's original JSON and its
 * signature.
 */
@Serializable
data class ReceiptDTO(
    val originalJson: String,
    val signature: String,
)
