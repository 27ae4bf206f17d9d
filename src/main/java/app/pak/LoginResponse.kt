package app.pak

import kotlinx.serialization.Serializable

/**
 * The answer to an activation: whether the code is valid.
 */
@Serializable
data class LoginResponse(
    val isValid: Boolean,
)
