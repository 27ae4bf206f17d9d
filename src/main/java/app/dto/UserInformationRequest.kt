package app.dto

import kotlinx.serialization.Serializable

/**
 * Asks the server for the login and name that a social provider holds for a user.
 */
@Serializable
data class UserInformationRequest(
    val provider: String,
    val providerId: String,
    val accessToken: String,
)
