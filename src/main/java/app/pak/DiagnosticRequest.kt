package app.pak

import kotlinx.serialization.Serializable

/**
 * Asks the server why the given activation codes are blocked or invalid.
 */
@Serializable
data class DiagnosticRequest(
    val codes: List<String>,
)
