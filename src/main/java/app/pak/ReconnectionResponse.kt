package app.pak

import kotlinx.serialization.Serializable

/**
 * The reader's activation codes as the server knows them after a reconnection.
 */
@Serializable
data class ReconnectionResponse(
    val items: List<Item>,
) {
    /**
     * One activation code of the reader.
     */
    @Serializable
    data class Item(
        val code: String,
        val isBlocked: Boolean,
        val isValid: Boolean,
    )
}
