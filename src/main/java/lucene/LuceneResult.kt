package lucene

/**
 * One page that matched a search: the best fragment of its text with the hits between ► and ◄,
 * its 1-based page number, the number of hits, the score, each hit's character range in the page
 * text, the page's headings and the distinct words of the text that matched.
 */
data class LuceneResult(
    val bestFragment: String,
    val pageNumber: Int,
    val resultsCount: Int,
    val score: Float,
    val termInfos: List<TermInfo>,
    val titles: List<String>,
    val matchedTerms: List<String>,
) {
    /**
     * A hit in the page text, from [start] (inclusive) to [end] (exclusive).
     */
    data class TermInfo(val start: Int, val end: Int)
}
