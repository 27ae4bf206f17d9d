/*
 * Serializable request payload with an email, current password and new password.
 */
package app.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequestDTO(
    private val email: String,
    private val password: String,
    private val newPassword: String
)
