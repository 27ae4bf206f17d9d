package app.dto

import kotlinx.serialization.Serializable

/**
 * The answer of the WEKA login call (WekaAuthApi): the address of the external login page.
 */
@Serializable
data class WekaAuthResponse(val url: String)
