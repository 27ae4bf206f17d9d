package result

import kotlinx.serialization.Serializable

/**
 * The installation token the server issues when this device registers.
 */
@Serializable
data class InstallationTokenResult(
    val token: String,
)
