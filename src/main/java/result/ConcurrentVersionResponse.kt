package result

import kotlinx.serialization.Serializable

/**
 * A granted concurrent-reading slot; expiresAt is in epoch milliseconds.
 */
@Serializable
data class ConcurrentVersionResponse(
    val expiresAt: Long,
)
