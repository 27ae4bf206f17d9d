/*
 * Declares legal-document access: a consent config stream, text fetch per document and version,
 * bulk acceptance, and per-document acceptance checks.
 */
package app.lookup.domain

import app.settings.LegalDocumentsConfig
import result.Result
import kotlinx.coroutines.flow.Flow

interface LegalRepository {
    fun observeConsent(): Flow<LegalDocumentsConfig?>
    suspend fun fetchLegalText(legalDocument: LegalDocument, version: String): String
    suspend fun acceptAllLegal(): Result<Unit>
    suspend fun hasAccepted(document: LegalDocument): Boolean

    /**
     * Each constant carries a fixed slug string.
     */
    enum class LegalDocument(val slug: String) {
        TermsOfUse("agb"),
        DataPrivacy("dse"),
        Imprint("impressum")
    }
}
