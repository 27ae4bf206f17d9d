package app.dto

import kotlinx.serialization.Serializable

/**
 * Asks for the address of the reader's account-management page.
 */
@Serializable
data class AccountPageRequest(
    val login: String,
)
