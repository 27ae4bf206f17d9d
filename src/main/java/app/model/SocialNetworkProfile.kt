package app.model

/**
 * The name and e-mail a social network reports for a user.
 */
data class SocialNetworkProfile(
    val name: String?,
    val email: String?
)
