/*
 * Builds a page drawer that highlights the words of the current page falling inside search-result
 * character ranges. It looks up the page's search text by document id and 1-based page number,
 * then maps each character range onto the page's word list by walking cumulative offsets. Each
 * word is followed by one separator character. The returned drawer delegates to
 * WordHighlightDrawer with the viewport's page bounds.
 */
package app.pdf.annotation

import android.graphics.Paint
import app.model.PdfPageText
import app.model.PdfWord
import app.model.PdfWordRange
import app.pdf.drawing.WordHighlightDrawer
import app.reader.page.PdfViewModel
import app.reader.page.ToolState
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer

class WordHighlighter(private val viewModel: PdfViewModel) {


    fun buildHighlightDrawer(view: PDFView, paint: Paint): PageDrawer {
        // Disabled search yields a drawer that paints nothing.
        return if (viewModel.searchResultsState.isEnabled) {
            val allPageTexts: List<PdfPageText> = viewModel.searchResultsState.searchResults
            val docId: Long = viewModel.document.id
            val pageIndex: Int = viewModel.pageIndex + 1 // 1-based page index

            val pageText: PdfPageText? = allPageTexts.firstOrNull {
                it.documentId == docId && it.pageNumber == pageIndex
            }

            val affectedWords: MutableList<PdfWord> = mutableListOf()

            // Copied into a local so the Ready check smart-casts for the words access; any other
            // tool state leaves affectedWords empty.
            val toolState = viewModel.toolState
            if (toolState is ToolState.Ready) {
                pageText?.wordRanges.orEmpty().forEach { range: PdfWordRange ->
                    var charCount = 0
                    // After adding a word's length, charCount is that word's end offset, so a word
                    // is kept when its end reaches range.start. Example: words "ab","cd","ef",
                    // start 3, length 2 gives end 5. "ab" ends at 2 and is skipped, "cd" ends at 5
                    // and is kept, and at "ef" the count is 6, so the loop stops.
                    var rangeEndIncl = range.start + range.length
                    out@ for (word in toolState.words) {
                        if (charCount > rangeEndIncl) {
                            //the word is beyond the start+length range, the rest are as well
                            break@out
                        }
                        charCount += word.text.length
                        if (charCount >= range.start) {
                            //the word is wholly or partly within the range => highlighted
                            affectedWords.add(word)
                        }
                        charCount++ //the word separator has length 1
                        //continue to the next word
                    }
                }
            }

            // affectedWords is fixed now, but the page bounds are read and the drawer is built on
            // each draw call.
            PageDrawer { c ->
                WordHighlightDrawer(
                    view,
                    viewModel.viewport.pageBounds,
                    affectedWords,
                    paint,
                ).draw(c)
            }
        } else PageDrawer { _ -> }
    }
}
