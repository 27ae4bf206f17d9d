package app.request

import app.dto.DocumentFormat
import app.dto.PakInfo
import kotlinx.serialization.Serializable

/**
 * Asks for the token that opens one version's content.
 */
@Serializable
data class VersionRequest(
    val version: Long,
    val allowedByParams: Boolean,
    val pakList: List<PakInfo>,
    val availableFormats: List<DocumentFormat>,
    val concurrentReading: Boolean,
)
