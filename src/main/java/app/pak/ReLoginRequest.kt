package app.pak

import kotlinx.serialization.Serializable

/**
 * Activates a reader's activation code again on this installation.
 */
@Serializable
data class ReLoginRequest(
    val code: String,
)
