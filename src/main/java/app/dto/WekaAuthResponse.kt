package app.dto

import kotlinx.serialization.Serializable

/**
 * The answer of the WEKA login call (WekaAuthApi). Its fields come with its first caller.
 */
@Serializable
class WekaAuthResponse
