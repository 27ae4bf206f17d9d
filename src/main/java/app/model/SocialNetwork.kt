/*
 * Holds an id, account type, social provider and an optional hint.
 */
package app.model

data class SocialNetwork(
    val id: Long,
    val type: AccountType,
    val name: SocialProvider,
    val hint: String?
)
