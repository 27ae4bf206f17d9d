package entity

import androidx.room.Embedded
import androidx.room.Relation
import app.model.DocumentVersionExtended

/**
 * A version with the pages placed in it.
 */
data class VersionWithPages(
    @Embedded val version: Version,
    @Relation(parentColumn = "id", entityColumn = "installation_id")
    val pages: List<VersionPage>,
) {
    /**
     * The version with the infos of its pages in page order.
     */
    fun toDocumentVersionExtended(): DocumentVersionExtended =
        DocumentVersionExtended(
            id = version.id,
            documentId = version.documentId,
            revision = version.revision,
            own = version.own,
            hasProduct = version.hasProduct,
            concurrentOnly = version.concurrentOnly,
            title = version.title,
            titleShort = version.titleShort,
            subtitle = version.subtitle,
            description = version.description,
            extension = version.extension,
            edition = version.edition,
            editionShort = version.editionShort,
            authors = version.authors,
            isbn = version.isbn,
            shopUrl = version.shopUrl,
            trial = version.trial,
            toSale = version.toSale,
            pod = version.pod,
            numberOfPages = version.numberOfPages,
            pdfSize = version.pdfSize,
            trialPdfSize = version.trialPdfSize,
            printShop = version.printShop,
            publisherName = version.publisherName,
            language = version.language,
            series = version.series,
            type = version.type,
            isFavorite = version.isFavorite,
            coverLoadingStatus = version.coverLoadingStatus,
            loadingStatus = version.loadingStatus,
            lastPage = version.lastPage,
            pages = pages.sortedBy { it.number }.map { it.info },
        )
}
