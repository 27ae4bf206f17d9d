package app.model

/**
 * The login and the shown name a social network reports for a user.
 */
data class SocialNetworkProfile(
    val login: String?,
    val displayName: String?
)
