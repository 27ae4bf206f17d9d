package app.request

import kotlinx.serialization.Serializable

/**
 * Registers this device as an installation of the app; the answer holds the installation token.
 */
@Serializable
data class InstallationRequest(
    val appId: String,
    val deviceId: String?,
    val platform: String,
    val deviceModel: String,
    val gadgetType: String,
    val osVersion: String,
)
