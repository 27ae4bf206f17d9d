package uistate

import app.model.SocialNetwork
import de.peltetro.lookup.ui.main.account.account.AccountMessage
import app.model.Installation

/**
 * The logged-in reader as the account screen shows it: the name and the social network the
 * reader logs in with, null for an e-mail login.
 */
data class AccountData(
    val username: String,
    val socialNetwork: SocialNetwork?,
)

/**
 * The account screen's state: the message to show, the reader's installations and what is
 * running.
 */
data class AccountState(
    val message: AccountMessage? = null,
    val isDeleting: Boolean = false,
    val isLoadingInstallations: Boolean = false,
    val installations: List<Installation> = emptyList(),
    val isLoggingOut: Boolean = false,
)
