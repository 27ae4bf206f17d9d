package app.model

/**
 * One search hit page: the best matching fragment, the 1-based page number, how many hits the
 * page has, the score, the hit ranges in the page text, and the version and document the page
 * belongs to, with its title labels and the matched terms.
 */
data class PdfPageText(
    val text: String,
    val pageNumber: Int,
    val hitCount: Int,
    val score: Float,
    val wordRanges: List<PdfWordRange>,
    val versionId: Long,
    val versionTitle: String?,
    val versionName: String?,
    val documentId: Long,
    val author: String?,
    val labels: List<String>? = null,
    val matchedTerms: List<String> = emptyList()
)

/**
 * A hit inside a page's text: the start character offset and the length.
 */
data class PdfWordRange(
    val start: Int,
    val length: Int
)
