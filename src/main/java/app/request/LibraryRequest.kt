package app.request

import app.dto.DocumentFormat
import app.dto.PakInfo
import kotlinx.serialization.Serializable

/**
 * Asks for the library structure visible with the non-reader activation codes, in the formats the
 * app can read.
 */
@Serializable
data class LibraryRequest(
    val paks: List<PakInfo>,
    val formats: List<DocumentFormat>,
    val concurrentReading: Boolean,
)
