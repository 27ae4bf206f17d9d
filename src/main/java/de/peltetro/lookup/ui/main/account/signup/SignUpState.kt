package de.peltetro.lookup.ui.main.account.signup

import api.ApiError
import app.model.SocialNetwork

/**
 * Represents all possible result states of the **Sign Up** operation.
 *
 * A `sealed class` allows you to define a **closed** set of subclasses
 * that are known at compile time. The compiler can then enforce a complete
 * `when` expression for all possible signup outcomes.
 */
sealed class SignUpEvent {

    /**
     * The password and its confirmation differ.
     */
    object PasswordsDontMatch : SignUpEvent()

    /**
     * A signup error occurred.
     *
     * @param error The error of the signup attempt.
     */
    data class SignUpError(val error: ApiError) : SignUpEvent()

    /**
     * The installation limit for the given login has been exceeded.
     *
     * @param login The login associated with the signup attempt.
     * @param userProviderId The ID of the user at the provider.
     */
    data class MaxInstallationsReached(
        val login: String,
        val userProviderId: Long
    ) : SignUpEvent()

    /**
     * The user is attempting to sign up using a social network account,
     * but a reader for that social network login already exists.
     *
     * @param socnet The [SocialNetwork] for which the reader already exists.
     * @param login The login name used during the signup attempt.
     * @param displayName The display name (nullable).
     */
    data class SocialReaderAlreadyExists(
        val socnet: SocialNetwork,
        val login: String,
        val displayName: String?
    ) : SignUpEvent()

    /**
     * A reader with this e-mail address already exists.
     */
    object ReaderAlreadyExists : SignUpEvent()

    /**
     * The e-mail registration is done; the activation mail is on its way.
     */
    object ActivationMailSent : SignUpEvent()

    /**
     * The reader is signed up and logged in.
     */
    object SignUpSucceeded : SignUpEvent()
}
