package app.request

import app.dto.DocumentFormat
import app.dto.PakInfo
import kotlinx.serialization.Serializable

/**
 * Asks for a concurrent-reading slot for a version, with the non-reader activation codes and the
 * formats the app can read.
 */
@Serializable
data class ConcurrentVersionRequest(
    val versionId: Long,
    val paks: List<PakInfo>,
    val formats: List<DocumentFormat>,
    val concurrentReading: Boolean,
)
