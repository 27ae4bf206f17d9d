package app.settings

import kotlinx.serialization.Serializable

/**
 * When the legal documents were last accepted (epoch milliseconds), if ever.
 */
@Serializable
data class LegalDocumentsConfig(
    val acceptedAt: Long? = null
)
