package app.pak

import kotlinx.serialization.Serializable

/**
 * Deactivates an activation code on this installation.
 */
@Serializable
data class LogoutRequest(
    val code: String,
)
