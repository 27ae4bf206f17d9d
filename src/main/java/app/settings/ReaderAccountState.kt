package app.settings

import kotlinx.serialization.Serializable

/**
 * The reader account kept in DataStore; [account] is null while no reader is logged in.
 */
@Serializable
data class ReaderAccountState(
    val account: ReaderAccount? = null
)

/**
 * A reader account: the reader's login id, the name shown for it, the social network it was
 * created with (null for e-mail), whether it is anonymous, and the server error code that marks
 * a reader missing from this installation.
 */
@Serializable
data class ReaderAccount(
    val readerLogin: String,
    val login: String,
    val providerId: Long?,
    val isAnonymous: Boolean,
    val readerError: String?
) {
    /**
     * A reader with a stored error is not logged in on this installation.
     */
    fun isLoggedIn(): Boolean = readerError == null
}
