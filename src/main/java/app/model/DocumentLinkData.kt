package app.model

/**
 * A document of the library with its versions: its position in the library, title and
 * bibliographic data, kind, the categories it is filed under, its cover state, and when the reading right ends
 * ([rentExpiration], epoch ms; null when it does not end).
 */
data class DocumentLinkData(
    val id: Long,
    val orderliness: Int,
    val title: String,
    val versions: List<DocumentItem>,
    val titleShort: String? = null,
    val description: String? = null,
    val authors: String? = null,
    val isbn: String? = null,
    val type: VersionType = VersionType.LBW,
    val isNumbered: Boolean = false,
    val hasVolume: Boolean = false,
    val collections: List<Long> = emptyList(),
    val coverLoadingStatus: CoverLoadingStatus = CoverLoadingStatus.NONE,
    val rentExpiration: Long? = null
)
