package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.CoverLoadingStatus
import app.model.DocumentItem
import app.model.ExtendedLoadingStatus
import app.model.VersionType

/**
 * One stored version (publication) of a document, row of table versions. The fields are those of
 * DocumentVersionExtended without the pages; date orders the versions of a document.
 */
@Entity(tableName = "versions")
data class Version(
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "document_id") val documentId: Long,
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
    @ColumnInfo(name = "downloaded") val isFavorite: Boolean,
    @ColumnInfo(name = "image_state") val coverLoadingStatus: CoverLoadingStatus,
    @ColumnInfo(name = "state") val loadingStatus: ExtendedLoadingStatus,
    @ColumnInfo(name = "loaded_images") val lastPage: Int,
    val date: Long? = null,
    /**
     * The content version the library structure lists for this publication; a change means the
     * stored page files are outdated.
     */
    val version: Long = 0,
) {
    /**
     * The version as shown in lists.
     */
    fun toDocumentItem(): DocumentItem =
        DocumentItem(
            id = id,
            documentId = documentId,
            revision = revision,
            own = own,
            hasProduct = hasProduct,
            concurrentOnly = concurrentOnly,
            title = title,
            titleShort = titleShort,
            subtitle = subtitle,
            description = description,
            extension = extension,
            edition = edition,
            editionShort = editionShort,
            authors = authors,
            isbn = isbn,
            shopUrl = shopUrl,
            trial = trial,
            toSale = toSale,
            pod = pod,
            numberOfPages = numberOfPages,
            pdfSize = pdfSize,
            trialPdfSize = trialPdfSize,
            printShop = printShop,
            publisherName = publisherName,
            language = language,
            series = series,
            type = type,
            isFavorite = isFavorite,
            coverLoadingStatus = coverLoadingStatus,
            status = loadingStatus,
            lastPage = lastPage,
        )
}
