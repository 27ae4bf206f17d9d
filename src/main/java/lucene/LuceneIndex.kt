package lucene

import org.apache.lucene.analysis.Analyzer
import org.apache.lucene.analysis.CharArraySet
import org.apache.lucene.analysis.WordlistLoader
import org.apache.lucene.analysis.de.GermanAnalyzer
import org.apache.lucene.store.Directory
import org.apache.lucene.store.FSDirectory
import java.io.File
import java.nio.file.Paths

/**
 * The full-text index of one version: a Lucene 8 index directory at [path] (the version's index
 * folder, unzipped from the index archive's `index/` folder), searched with a German analyzer
 * whose stop words come from the files added with [addPath].
 *
 * The server writes one Lucene document per page, with these fields:
 * - [FIELD_PAGE] `"page"`: the 1-based page number, stored (`StoredField("page", n)`).
 * - [FIELD_TEXT] `"text"`: the page's words joined by single spaces, stored and indexed as a
 *   `TextField` analyzed with `org.apache.lucene.analysis.de.GermanAnalyzer` and its default stop
 *   words (the same list as the app's german_stop.txt). Hit offsets are character offsets into
 *   this text, which the reader maps onto the page's words.
 * - [FIELD_TITLE] `"title"`: the headings the page belongs to, stored, one field per heading
 *   (may be absent).
 */
class LuceneIndex(val path: String) {
    private val stopWordPaths = mutableListOf<String>()

    /**
     * Adds a stop-word file (snowball format: one word at the start of each line, `|` starts a
     * comment).
     */
    fun addPath(path: String) {
        stopWordPaths += path
    }

    internal fun openDirectory(): Directory = FSDirectory.open(Paths.get(path))

    internal fun createAnalyzer(): Analyzer {
        val stopWords = CharArraySet(16, true)
        stopWordPaths.forEach { stopWordPath ->
            File(stopWordPath).bufferedReader(Charsets.UTF_8).use { WordlistLoader.getSnowballWordSet(it, stopWords) }
        }
        return GermanAnalyzer(stopWords)
    }

    companion object {
        const val FIELD_PAGE = "page"
        const val FIELD_TEXT = "text"
        const val FIELD_TITLE = "title"
    }
}
