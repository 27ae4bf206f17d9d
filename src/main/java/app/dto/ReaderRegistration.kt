package app.dto

import kotlinx.serialization.Serializable

/**
 * The body of a reader registration (ReaderService): the login, the password (null for a social
 * sign-up), the social network of a social sign-up and the reader's country code.
 */
@Serializable
data class ReaderRegistration(
    val login: String,
    val password: String? = null,
    val socialNetworkId: Long? = null,
    val countryCode: String,
)
