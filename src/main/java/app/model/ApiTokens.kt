package app.model

import kotlinx.serialization.Serializable

/**
 * The installation (registration) token the server issued, kept in DataStore; empty until the
 * installation is registered.
 */
@Serializable
data class ApiTokens(
    val registrationToken: String = ""
) {
    fun withToken(token: String): ApiTokens = copy(registrationToken = token)
}
