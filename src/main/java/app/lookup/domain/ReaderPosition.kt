package app.lookup.domain

/**
 * A reader position (document, version and page) queued for back navigation.
 */
data class ReaderPosition(
    val documentId: Long,
    val versionId: Long,
    val page: Int
)
