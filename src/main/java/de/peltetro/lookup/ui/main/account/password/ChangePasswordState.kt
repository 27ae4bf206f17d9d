/*
 * Outcomes the change-password form shows as a dialog; a null state in the form means no dialog.
 */
package de.peltetro.lookup.ui.main.account.password

import api.ApiError

sealed class ChangePasswordState {
    data class ErrorState(val error: ApiError) : ChangePasswordState() {
        override fun toString(): String = "Error(error=$error)"
    }

    object SuccessState : ChangePasswordState()
    object MismatchState : ChangePasswordState()
}
