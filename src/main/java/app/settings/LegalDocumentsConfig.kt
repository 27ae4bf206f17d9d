package app.settings

import kotlinx.serialization.Serializable

/**
 * When the legal documents were last accepted (epoch milliseconds), if ever, and the current
 * version of each legal document the server offers, keyed by the document's slug.
 */
@Serializable
data class LegalDocumentsConfig(
    val acceptedAt: Long? = null,
    val versions: Map<String, String> = emptyMap()
)
