/*
 * Serializable wrapper holding a list of UserProviderResponseDTO entries.
 */
package app.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserProvidersResponseDTO(val userProviders: List<UserProviderResponseDTO>)
