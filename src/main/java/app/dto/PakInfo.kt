package app.dto

import kotlinx.serialization.Serializable

/**
 * An activation code and its password as sent in library, version and concurrent-reading
 * requests. The password is null for a code stored without one.
 */
@Serializable
data class PakInfo(
    val code: String,
    val password: String?,
)
