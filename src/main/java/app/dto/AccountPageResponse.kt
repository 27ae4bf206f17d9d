package app.dto

import kotlinx.serialization.Serializable

/**
 * The address of the reader's account-management page.
 */
@Serializable
data class AccountPageResponse(
    val url: String,
)
