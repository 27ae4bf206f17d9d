package form

import de.peltetro.lookup.ui.main.account.password.ChangePasswordState

/**
 * The change-password form: the three fields, whether the change is running and the dialog to
 * show (null for none).
 */
data class ChangePasswordFormState(
    val oldPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val state: ChangePasswordState? = null,
)
