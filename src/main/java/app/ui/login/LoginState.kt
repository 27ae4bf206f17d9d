/*
 * Immutable snapshot of the login screen's form fields, progress flags and installations. The
 * defaults give an empty form with nothing in progress, no installations and no pending event.
 */
package app.ui.login

import app.model.Installation
import de.peltetro.lookup.ui.main.account.login.LoginEvent

data class LoginState(
    val email: String = "",
    val password: String = "",
    val event: LoginEvent? = null,
    val isLoginInProgress: Boolean = false,
    val isForgotPasswordInProgress: Boolean = false,
    val installations: List<Installation> = emptyList(),
    val isInstallationsLoading: Boolean = false,
    val isDeleteInProgress: Boolean = false,
)
