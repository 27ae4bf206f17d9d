package de.peltetro.lookup.ui.main.activation_codes

import androidx.annotation.StringRes
import api.ApiError
import app.model.Installation

/**
 * What the activation codes tab shows after an activation: a confirmation before binding, a
 * message, the installations to free a place on, the readers a code is bound to, or an error.
 */
sealed class ActivationCodesUiEvent {

    /** A reader is logged in: the binding to the account is confirmed before the code is sent. */
    object Activated : ActivationCodesUiEvent()

    /** The code was added to an unverified account: the message offers the login. */
    data class ActivationMessage(@StringRes val message: Int) : ActivationCodesUiEvent()

    /** The code was added. */
    data class ActivationSuccessMessage(@StringRes val message: Int) : ActivationCodesUiEvent()

    /** The code is at its installation limit: one of [installations] has to be removed. */
    data class Installations(
        val installations: List<Installation>,
        val isLoading: Boolean = false,
    ) : ActivationCodesUiEvent()

    /** The code is bound to the accounts [readers]. */
    data class PakBoundToReader(val code: String, val readers: List<String>) : ActivationCodesUiEvent()

    data class Error(val error: ApiError) : ActivationCodesUiEvent()
}
