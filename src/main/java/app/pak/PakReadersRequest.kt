package app.pak

import kotlinx.serialization.Serializable

/**
 * Asks for the reader logins an activation code is bound to.
 */
@Serializable
data class PakReadersRequest(
    val code: String,
)
