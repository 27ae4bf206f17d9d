package app.annotations

import android.content.Context
import api.ConfigService
import app.lookup.domain.LegalRepository
import app.lookup.domain.SettingsRepository
import app.settings.LegalDocumentsConfig
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import result.Result

/**
 * The legal documents (terms of use, data privacy, imprint): which versions the server offers,
 * kept in the app state as the [LegalDocumentsConfig], and their texts, kept on the device once
 * loaded.
 */
class LegalRepositoryImpl(
    private val context: Context,
    private val configService: ConfigService,
    private val appStateRepository: SettingsRepository,
) : LegalRepository {

    override fun observeConsent(): Flow<LegalDocumentsConfig?> =
        appStateRepository.observeSettings().map { it.legalDocumentsConfig }

    /**
     * The text of [version] of [legalDocument], loaded once and then read from the device. Empty
     * when it is neither stored nor loadable.
     */
    override suspend fun fetchLegalText(legalDocument: LegalRepository.LegalDocument, version: String): String {
        val file = File(File(context.filesDir, "legal"), "${legalDocument.slug}-$version.html")
        if (file.exists()) return withContext(Dispatchers.IO) { file.readText() }
        return when (val result = configService.getLegalText(legalDocument.slug, version)) {
            is Result.Failure -> ""
            is Result.Success -> withContext(Dispatchers.IO) {
                val text = result.value.string()
                try {
                    file.parentFile?.mkdirs()
                    file.writeText(text)
                } catch (e: IOException) {
                    file.delete()
                    // The text is still shown; it is loaded again next time.
                }
                text
            }
        }
    }

    /**
     * Loads the versions of the legal documents on offer and stores them with the current time
     * as the time they were accepted.
     */
    override suspend fun acceptAllLegal(): Result<Unit> =
        when (val result = configService.getLegalDocuments()) {
            is Result.Failure -> result
            is Result.Success -> {
                appStateRepository.setLegalDocumentsConfig(
                    LegalDocumentsConfig(
                        acceptedAt = System.currentTimeMillis(),
                        versions = result.value.associate { it.slug to it.version },
                    )
                )
                Result.Success(Unit)
            }
        }

    /**
     * True when the stored configuration holds a version of [document].
     */
    override suspend fun hasAccepted(document: LegalRepository.LegalDocument): Boolean =
        observeConsent().first()?.versions?.containsKey(document.slug) == true
}
