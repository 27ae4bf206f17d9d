package de.peltetro.lookup.ui.main.account.account

import api.ApiError

/**
 * A one-shot message of the account screen, cleared once it has been acted on.
 */
sealed class AccountMessage {
    /** The account was deleted. */
    object Cleared : AccountMessage()

    data class Error(val error: ApiError) : AccountMessage()

    /** The stored reader is no longer logged in on this installation. */
    object NotLoggedIn : AccountMessage()

    object NoAccount : AccountMessage()

    object LoggedOut : AccountMessage()

    /** The account-management page to open. */
    data class OpenManagement(val url: String) : AccountMessage()
}
