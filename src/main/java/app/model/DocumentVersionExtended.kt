/*
 * Holds one document version together with its loading state, last page and page list, and derives
 * a DocumentItem from the same values. The derived base receives every constructor value except
 * pages, with loadingStatus passed as DocumentItem's status. Since copy() on a data class runs the
 * constructor again, a copy with changed fields gets a freshly built base that matches it.
 */
package app.model

data class DocumentVersionExtended(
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
    val loadingStatus: ExtendedLoadingStatus,
    val lastPage: Int,
    val pages: List<PageInfo>
) {
    /**
     * Built once in the initializer and stored, not recomputed on each access. It is declared in
     * the class body, so equals, hashCode and toString ignore it and compare only the constructor
     * properties.
     */
    val base: DocumentItem =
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
