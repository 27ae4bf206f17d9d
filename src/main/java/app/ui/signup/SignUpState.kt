/*
 * Immutable value for the sign-up form that holds the inputs, progress flags, a pending event and
 * the loaded installations, each defaulting to empty, false or null.
 */
package app.ui.signup

import app.model.Installation

data class SignUpState(
    val email: String = "",
    val password: String = "",
    val passwordConfirmation: String = "",
    val event: de.peltetro.lookup.ui.main.account.signup.SignUpEvent? = null,
    val signUpInProgress: Boolean = false,
    val hasTerms: Boolean = false,
    val installations: List<Installation> = emptyList(),
    val isInstallationsLoading: Boolean = false,
    val isDeleteInProgress: Boolean = false
)
