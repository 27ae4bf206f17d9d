/*
 * Serializable document library record with revision, ordering, category ids and publications, the
 * latter read from and written to the key "versions".
 */
package app.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DocumentLibraryDTO(
    val id: Long,
    val revision: Int,
    val name: String,
    val orderliness: Int,
    val categories: List<Long>,
    val hasProduct: Boolean,
    val notificationTime: Long?,
    @SerialName("versions")
    val publications: List<PublicationDTO>,
)
