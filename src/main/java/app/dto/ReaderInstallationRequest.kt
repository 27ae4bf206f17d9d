package app.dto

import kotlinx.serialization.Serializable

/**
 * The reader credentials sent to delete an account, to log in and to list or remove a reader's
 * installations (ReaderService): the reader's login, the password (null for a social login), the
 * name shown for the reader (social logins) and the social network the login belongs to.
 */
@Serializable
data class ReaderInstallationRequest(
    val login: String,
    val password: String? = null,
    val name: String? = null,
    val socialNetworkId: Long? = null,
)
