package app.model

/**
 * One version of a document as shown in lists: its metadata, whether the reader owns it, its
 * cover and download state and the last page read. [DocumentVersionExtended.base] builds it.
 */
data class DocumentItem(
    val id: Long,
    val documentId: Long,
    val revision: Int,
    val own: Boolean,
    val hasProduct: Boolean,
    val concurrentOnly: Boolean,
    val title: String,
    val titleShort: String,
    val subtitle: String?,
    val description: String?,
    val extension: String?,
    val edition: String?,
    val editionShort: String,
    val authors: String?,
    val isbn: String?,
    val shopUrl: String?,
    val trial: Boolean,
    val toSale: Boolean,
    val pod: Boolean,
    val numberOfPages: Long,
    val pdfSize: Long?,
    val trialPdfSize: Long?,
    val printShop: Boolean,
    val publisherName: String,
    val language: String,
    val series: String?,
    val type: VersionType,
    val isFavorite: Boolean,
    val coverLoadingStatus: CoverLoadingStatus,
    val status: ExtendedLoadingStatus,
    val lastPage: Int
) {
    /**
     * True when the reader can read the version: owned, or readable as a trial.
     */
    val isAvailable: Boolean
        get() = own || trial

    /**
     * True when the version can be neither read nor tried.
     */
    val isLocked: Boolean
        get() = !isAvailable

    /**
     * True while the download is queued, running or paused.
     */
    val isPending: Boolean
        get() = status == ExtendedLoadingStatus.QueuedStatus ||
            status == ExtendedLoadingStatus.InProgressStatus ||
            status == ExtendedLoadingStatus.PausedStatus

    /**
     * True when the last download failed.
     */
    val isFailed: Boolean
        get() = status is ExtendedLoadingStatus.ErrorStatus
}
