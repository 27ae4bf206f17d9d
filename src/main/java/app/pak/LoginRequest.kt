package app.pak

import kotlinx.serialization.Serializable

/**
 * An activation code with its password, for activating it and for listing or removing its
 * installations. concurrentReading tells whether concurrent reading is allowed at that moment.
 */
@Serializable
data class LoginRequest(
    val code: String,
    val password: String,
    val concurrentReading: Boolean,
)
