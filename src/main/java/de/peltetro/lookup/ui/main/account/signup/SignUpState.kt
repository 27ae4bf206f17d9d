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
sealed class SignUpState {

    /**
     * Indicates that a signup operation is currently in progress.
     */
    object SignUpInProgress : SignUpState()

    /**
     * A signup error occurred.
     *
     * @param error The error of the signup attempt.
     */
    data class SignUpError(val error: ApiError) : SignUpState()

    /**
     * The installation limit for the given login has been exceeded.
     *
     * @param login The login associated with the signup attempt.
     * @param userProviderId The ID of the user at the provider.
     */
    data class InstallationsLimitExceeded(
        val login: String,
        val userProviderId: Long
    ) : SignUpState()

    /**
     * The user is attempting to sign up using a social network account,
     * but a profile for that social network already exists.
     *
     * @param socnet The [SocialNetwork] for which the profile already exists.
     * @param login The login name used during the signup attempt.
     * @param displayName The display name (nullable).
     */
    data class SignUpSocNetAlreadyExists(
        val socnet: SocialNetwork,
        val login: String,
        val displayName: String?
    ) : SignUpState()

    /**
     * Indicates that the user cancelled the sign-up process.
     */
    object SignUpCancelled : SignUpState()

    /**
     * Indicates that the sign-up operation has completed successfully.
     */
    object SignUpSucceeded : SignUpState()

    /**
     * Represents the idle state.
     */
    object SignUpIdle : SignUpState()
}
