package app.lookup.domain

/**
 * A reader position (document, version and page) queued for back navigation.
 */
data class RateUsState(
    val documentId: Long,
    val versionId: Long,
    val page: Int
)
