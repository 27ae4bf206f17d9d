package app.pak

import kotlinx.serialization.Serializable

/**
 * The reader logins (e-mails or social provider ids) an activation code is bound to.
 */
@Serializable
data class PakReadersResponse(
    val logins: List<String>,
)
