package app.dto

import kotlinx.serialization.Serializable

/**
 * The print shop's landing page for a version.
 */
@Serializable
data class LandingPage(
    val url: String,
)
