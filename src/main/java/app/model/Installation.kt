package app.model

import java.util.Date

/**
 * An installation an activation code or a reader account is used on: its name, its id (the
 * server's code for it, used to remove it), when its activation expires, its flags and the
 * owner's login.
 */
data class Installation(
    val name: String,
    val id: Long,
    val expiration: Date?,
    val isActivated: Boolean,
    val isReader: Boolean,
    val isBlocked: Boolean,
    val owner: String?
)
