package app.dto

import kotlinx.serialization.Serializable

/**
 * A legal document the server offers (ConfigService): its slug (agb, dse, impressum) and the
 * version of its current text.
 */
@Serializable
data class LegalDocumentDTO(
    val slug: String,
    val version: String,
)
