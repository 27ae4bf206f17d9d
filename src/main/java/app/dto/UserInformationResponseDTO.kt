/*
 * Serializable user details where login and name may each be null.
 */
package app.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserInformationResponseDTO(val login: String?, val name: String?)
