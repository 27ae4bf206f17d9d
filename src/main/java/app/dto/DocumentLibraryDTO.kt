package app.dto

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs every key, even nullable notificationTime.
 */
@Serializable
data class DocumentLibraryDTO(
    val id: Long,
    val revision: Int,
    val orderliness: Int,
    val categories: List<Long>,
    val hasProduct: Boolean,
    val notificationTime: Long?,
    val versions: List<DocumentVersionDTO>,
)
