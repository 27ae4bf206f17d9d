package app.api

import kotlinx.serialization.Serializable

/**
 * The state of one activation code as the library structure reports it.
 */
@Serializable
data class PakChange(
    val code: String,
    val isActivated: Boolean,
    val isValid: Boolean,
)
