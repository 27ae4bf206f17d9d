/*
 * Holds the activation code form input and derives whether it can be submitted, using the app-wide
 * password requirement.
 */
package ui.activation

import app.annotations.PakRequirement
import de.peltetro.lookup.AppConfig
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesUiEvent

data class ActivationCodesState(
    val code: String = "",
    val password: String = "",
    val isInProgress: Boolean = false,
    val event: ActivationCodesUiEvent? = null
) {
    // The password is only passed on when password entry is not disabled
    val visiblePassword: String? =
        if (AppConfig.passwordRequirement == PakRequirement.DISABLED) null else password

    /**
     * Computed once when the state is built, so each copy with new input gets a fresh value.
     */
    val submittable: Boolean = isCodeLengthValid() && isPasswordLengthValid()

    private fun isCodeLengthValid(): Boolean {
        val trimmed = code.trim()
        // Checked after trimming, so "  ab  " counts as 2 and fails the minimum of 3.
        return trimmed.length >= 3 && trimmed.length <= 255
    }

    private fun isPasswordLengthValid(): Boolean {
        // Only REQUIRED enforces 4 to 50 characters. Any other setting accepts any password, even
        // an empty one.
        return if (AppConfig.passwordRequirement == PakRequirement.REQUIRED) {
            password.length >= 4 && password.length <= 50
        } else {
            true
        }
    }
}
