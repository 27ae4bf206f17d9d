/*
 * Serializable request body carrying an email address and a localization string.
 */
package app.dto

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequestDTO(val email: String, val localization: String)
