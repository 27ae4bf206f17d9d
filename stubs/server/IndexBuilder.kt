// Stand-in for the publisher's server (the LookUp backend can't be had): the version index, a
// zip with an index/ folder holding a Lucene 8.11.4 index of the version's pages.
package server

import org.apache.lucene.analysis.de.GermanAnalyzer
import org.apache.lucene.document.Document as LuceneDocument
import org.apache.lucene.document.Field
import org.apache.lucene.document.StoredField
import org.apache.lucene.document.TextField
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.store.ByteBuffersDirectory
import org.apache.lucene.store.IOContext

/**
 * One Lucene document per page, in the layout lucene.LuceneIndex reads: "page" (1-based page
 * number, stored), "text" (the page's words joined by single spaces, stored, analysed with
 * GermanAnalyzer and its default stop words) and one stored "title" per table-of-contents
 * caption the page falls under.
 */
internal object IndexBuilder {

    const val FIELD_PAGE = "page"
    const val FIELD_TEXT = "text"
    const val FIELD_TITLE = "title"

    /** The page text as the index holds it: its words joined by single spaces. */
    fun indexText(page: Page): String = page.text.split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")

    fun zip(version: Version): ByteArray {
        val directory = ByteBuffersDirectory()
        IndexWriter(directory, IndexWriterConfig(GermanAnalyzer())).use { writer ->
            version.pages.forEachIndexed { index, page ->
                val doc = LuceneDocument()
                doc.add(StoredField(FIELD_PAGE, index + 1))
                doc.add(TextField(FIELD_TEXT, indexText(page), Field.Store.YES))
                Search.titles(version.contents, index + 1).forEach { doc.add(StoredField(FIELD_TITLE, it)) }
                writer.addDocument(doc)
            }
            writer.commit()
        }
        val files = directory.listAll().map { name ->
            val bytes = directory.openInput(name, IOContext.READONCE).use { input ->
                ByteArray(input.length().toInt()).also { input.readBytes(it, 0, it.size) }
            }
            "index/$name" to bytes
        }
        return ServerFiles.zip(files)
    }
}
