package lucene

import lucene.LuceneIndex.Companion.FIELD_PAGE
import lucene.LuceneIndex.Companion.FIELD_TEXT
import lucene.LuceneIndex.Companion.FIELD_TITLE
import lucene.LuceneResult.TermInfo
import org.apache.lucene.analysis.Analyzer
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute
import org.apache.lucene.document.Document
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.IndexReader
import org.apache.lucene.index.MultiBits
import org.apache.lucene.queryparser.classic.ParseException
import org.apache.lucene.queryparser.classic.QueryParser
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.Query
import org.apache.lucene.search.highlight.Highlighter
import org.apache.lucene.search.highlight.QueryScorer
import org.apache.lucene.search.highlight.SimpleHTMLFormatter
import org.apache.lucene.search.highlight.TextFragment

/**
 * Searches the pages of a [LuceneIndex]. A query written as `<text>` finds that character
 * sequence literally (ignoring case, also inside words), scored by its number of hits on the page;
 * any other query is read in Lucene's classic query syntax (AND, OR, NOT, "phrases", wildcards)
 * against the analyzed page text. allowLeadingWildcard and autoGeneratePhraseQueries are handed
 * to the query parser. Results come best score first.
 */
class LuceneSearcher(
    private val index: LuceneIndex,
    private val allowLeadingWildcard: Boolean,
    private val autoGeneratePhraseQueries: Boolean,
) {
    fun search(query: String): List<LuceneResult> =
        index.openDirectory().use { directory ->
            DirectoryReader.open(directory).use { reader ->
                index.createAnalyzer().use { analyzer ->
                    if (query.length >= 2 && query.startsWith("<") && query.endsWith(">")) {
                        searchCharacters(reader, query.substring(1, query.length - 1))
                    } else {
                        searchTerms(reader, analyzer, query)
                    }
                }
            }
        }

    private fun searchTerms(reader: IndexReader, analyzer: Analyzer, query: String): List<LuceneResult> {
        val parser = QueryParser(FIELD_TEXT, analyzer)
        parser.allowLeadingWildcard = allowLeadingWildcard
        parser.autoGeneratePhraseQueries = autoGeneratePhraseQueries
        // Text that is no valid query syntax (e.g. "C++") is searched as plain words.
        val parsed = try {
            parser.parse(query)
        } catch (e: ParseException) {
            parser.parse(QueryParser.escape(query))
        }
        val searcher = IndexSearcher(reader)
        return searcher.search(parsed, reader.numDocs().coerceAtLeast(1)).scoreDocs.map { scoreDoc ->
            val document = searcher.doc(scoreDoc.doc)
            val text = document.get(FIELD_TEXT).orEmpty()
            val hits = findHits(analyzer, parsed, text)
            val highlighter = Highlighter(SimpleHTMLFormatter(HIT_START, HIT_END), QueryScorer(parsed, FIELD_TEXT))
            highlighter.maxDocCharsToAnalyze = Int.MAX_VALUE
            LuceneResult(
                bestFragment = highlighter.getBestFragment(analyzer, FIELD_TEXT, text) ?: text.take(FRAGMENT_SIZE),
                pageNumber = document.pageNumber(),
                resultsCount = hits.size,
                score = scoreDoc.score,
                termInfos = hits,
                titles = document.getValues(FIELD_TITLE).toList(),
                matchedTerms = hits.map { text.substring(it.start, it.end) }.distinct(),
            )
        }
    }

    /**
     * The ranges of the tokens of [text] that the query matches.
     */
    private fun findHits(analyzer: Analyzer, query: Query, text: String): List<TermInfo> {
        val scorer = QueryScorer(query, FIELD_TEXT)
        scorer.setMaxDocCharsToAnalyze(Int.MAX_VALUE)
        var stream = analyzer.tokenStream(FIELD_TEXT, text)
        val offsets = stream.addAttribute(OffsetAttribute::class.java)
        scorer.init(stream)?.let { stream = it }
        scorer.startFragment(TextFragment(StringBuilder(), 0, 0))
        val hits = mutableListOf<TermInfo>()
        stream.use {
            it.reset()
            while (it.incrementToken()) {
                if (scorer.tokenScore > 0) hits += TermInfo(offsets.startOffset(), offsets.endOffset())
            }
            it.end()
        }
        return hits
    }

    private fun searchCharacters(reader: IndexReader, sequence: String): List<LuceneResult> {
        if (sequence.isEmpty()) return emptyList()
        val liveDocs = MultiBits.getLiveDocs(reader)
        val results = mutableListOf<LuceneResult>()
        for (docId in 0 until reader.maxDoc()) {
            if (liveDocs != null && !liveDocs.get(docId)) continue
            val document = reader.document(docId)
            val text = document.get(FIELD_TEXT) ?: continue
            val hits = mutableListOf<TermInfo>()
            var start = text.indexOf(sequence, 0, ignoreCase = true)
            while (start >= 0) {
                hits += TermInfo(start, start + sequence.length)
                start = text.indexOf(sequence, start + sequence.length, ignoreCase = true)
            }
            if (hits.isEmpty()) continue
            results += LuceneResult(
                bestFragment = markedFragment(text, hits),
                pageNumber = document.pageNumber(),
                resultsCount = hits.size,
                score = hits.size.toFloat(),
                termInfos = hits,
                titles = document.getValues(FIELD_TITLE).toList(),
                matchedTerms = hits.map { text.substring(it.start, it.end) }.distinct(),
            )
        }
        // Stable, so pages with the same number of hits stay in page order.
        return results.sortedByDescending { it.score }
    }

    /**
     * About [FRAGMENT_SIZE] characters of [text] around the first hit, with the hits inside marked
     * as the highlighter marks them.
     */
    private fun markedFragment(text: String, hits: List<TermInfo>): String {
        val first = hits.first()
        val start = (first.start - (FRAGMENT_SIZE - (first.end - first.start)) / 2)
            .coerceAtMost(text.length - FRAGMENT_SIZE)
            .coerceAtMost(first.start)
            .coerceAtLeast(0)
        var end = (start + FRAGMENT_SIZE).coerceAtMost(text.length)
        val fragment = StringBuilder()
        var position = start
        for (hit in hits) {
            if (hit.start < start || hit.start >= end) continue
            end = maxOf(end, hit.end)
            fragment.append(text, position, hit.start).append(HIT_START)
                .append(text, hit.start, hit.end).append(HIT_END)
            position = hit.end
        }
        return fragment.append(text, position, end).toString()
    }

    private fun Document.pageNumber(): Int = getField(FIELD_PAGE)?.numericValue()?.toInt() ?: 0

    private companion object {
        /** The marks around a hit in a fragment; the results list shows the text between them bold. */
        const val HIT_START = "►"
        const val HIT_END = "◄"
        const val FRAGMENT_SIZE = 100
    }
}
