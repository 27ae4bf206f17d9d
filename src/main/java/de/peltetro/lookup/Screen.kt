package de.peltetro.lookup

/**
 * The routes that screens navigate to, built from [MainTab.Routes].
 */
object Screen {

    /** The reader at a version's start. */
    fun documentRoute(documentId: Long, versionId: Long): String =
        MainTab.readerWithOptionsRoute(documentId, versionId)

    /** The reader at [page], e.g. opened from a search result. */
    fun readerRoute(documentId: Long, versionId: Long, page: Int, searchResultsNavigation: Boolean): String =
        MainTab.readerWithOptionsRoute(documentId, versionId, page, searchResultsNavigation)

    /** The details of a publication at a version. */
    fun versionDetailsRoute(documentId: Long, versionId: Long): String =
        MainTab.libraryDetailsRoute(documentId, versionId)

    /** The purchase of a version. */
    fun purchaseRoute(versionId: Long): String = MainTab.purchaseRoute(versionId)

    /** The attachments of an annotation. */
    fun attachmentsRoute(documentId: Long, versionId: Long, annotationUuid: String): String =
        MainTab.readerAnnotationRoute(documentId, versionId, annotationUuid)

    /** The search in a version, starting with [query]. */
    fun search(documentId: Long, versionId: Long, page: Int, query: String? = null): String =
        MainTab.readerSearchRoute(documentId, versionId, page, query = query)
}
