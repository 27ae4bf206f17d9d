package de.peltetro.lookup.ui.main.account.login

import api.ApiError
import app.model.SocialNetwork

/**
 * What a login attempt ended in, held in `LoginState.event` until the screen has shown it.
 */
sealed class LoginEvent {
    /** Activation codes are on this device: the login has to be confirmed first. */
    data class AccountExists(val socialNetwork: SocialNetwork?) : LoginEvent()

    data class Error(val error: ApiError) : LoginEvent()

    object LoggedIn : LoginEvent()

    /** The reader has no free installation; the credentials are kept to remove one. */
    data class MaxInstallationLimit(
        val login: String,
        val password: String?,
        val socialNetworkId: Long?,
    ) : LoginEvent()

    object PasswordResetSent : LoginEvent()

    /** No reader has this social login yet; it can be registered with these values. */
    data class ReaderLoginFailed(
        val socialNetwork: SocialNetwork,
        val email: String,
        val password: String?,
    ) : LoginEvent()
}
