// Stand-in for pdfium's PdfiumCore (com.github.barteksc:pdfium-android): native rendering can't load
// on this JVM; it reads the page sizes from the PDF's MediaBox entries and draws a plain page. The
// text of a page (the maker's fork reads it through pdfium's text API) is read from the page's
// plain text lines, with every glyph taken as half the font size wide.
package com.shockwave.pdfium

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.IOException

/**
 * Opens PDF documents, gives their page sizes and renders a page as a white sheet with its page
 * number. Page sizes come from the MediaBox entries in the file, A4 when there is none.
 */
class PdfiumCore(context: Context) {

    /**
     * Reads the page count and page sizes of the PDF in [data].
     */
    @Throws(IOException::class)
    fun newDocument(data: ByteArray): PdfDocument {
        val text = String(data, Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF")) {
            throw IOException("File not in PDF format or corrupted.")
        }
        val pageCount = PAGE.findAll(text).count().coerceAtLeast(1)
        val boxes = MEDIA_BOX.findAll(text).map { match ->
            val (x0, y0, x1, y1) = match.destructured
            val width = Math.abs(x1.toFloat() - x0.toFloat()).toInt()
            val height = Math.abs(y1.toFloat() - y0.toFloat()).toInt()
            width to height
        }.toList()
        // A box per page is taken in order; a single box (e.g. on the page tree) stands for all.
        val sizes = List(pageCount) { index -> boxes.getOrNull(index) ?: boxes.firstOrNull() ?: A4 }
        return PdfDocument(sizes)
    }

    /**
     * Opens the page at [pageIndex]; its size and rendering are available afterwards. Returns the
     * page's handle.
     */
    fun openPage(doc: PdfDocument, pageIndex: Int): Long {
        check(!doc.closed) { "Document is closed" }
        if (pageIndex !in doc.pageSizes.indices) {
            throw IllegalArgumentException("Page index $pageIndex out of range")
        }
        doc.openedPages.add(pageIndex)
        return pageIndex.toLong()
    }

    /**
     * Width of an opened page in points, 0 when the page is not open.
     */
    fun getPageWidthPoint(doc: PdfDocument, index: Int): Int =
        if (index in doc.openedPages) doc.pageSizes[index].first else 0

    /**
     * Height of an opened page in points, 0 when the page is not open.
     */
    fun getPageHeightPoint(doc: PdfDocument, index: Int): Int =
        if (index in doc.openedPages) doc.pageSizes[index].second else 0

    /**
     * Draws the opened page [pageIndex] into [bitmap] at (startX, startY) with the given size: a
     * white sheet with the page number in its middle.
     */
    fun renderPageBitmap(
        doc: PdfDocument,
        bitmap: Bitmap,
        pageIndex: Int,
        startX: Int,
        startY: Int,
        drawSizeX: Int,
        drawSizeY: Int,
    ) {
        if (pageIndex !in doc.openedPages) return
        val canvas = Canvas(bitmap)
        val sheet = Paint().apply { color = Color.WHITE }
        canvas.drawRect(
            startX.toFloat(),
            startY.toFloat(),
            (startX + drawSizeX).toFloat(),
            (startY + drawSizeY).toFloat(),
            sheet,
        )
        val number = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            textSize = (drawSizeY / 10f).coerceAtLeast(8f)
        }
        canvas.drawText(
            (pageIndex + 1).toString(),
            startX + drawSizeX / 2f,
            startY + drawSizeY / 2f + number.textSize / 3f,
            number,
        )
    }

    /**
     * The words of page [pageIndex] of the PDF in [data], in reading order, each with its box in
     * points from the page's top left corner. Reads the simple text objects this app's pages
     * hold (`BT /F size Tf leading TL x y Td (line) Tj T* ... ET`); empty for other content.
     */
    fun getPageWords(data: ByteArray, pageIndex: Int): List<TextWord> {
        val text = String(data, Charsets.ISO_8859_1)
        val pageHeight = newDocument(data).pageSizes.getOrNull(pageIndex)?.second ?: return emptyList()
        val words = mutableListOf<TextWord>()
        TEXT_OBJECT.findAll(text).forEach { block ->
            val (size, leading, x, y, body) = block.destructured
            val fontSize = size.toFloat()
            var baseline = y.toFloat()
            LINE.findAll(body).forEach { line ->
                val content = line.groupValues[1].replace(ESCAPE, "$1")
                WORD.findAll(content).forEach { word ->
                    words += TextWord(
                        word.value,
                        x.toFloat() + word.range.first * fontSize / 2,
                        pageHeight - baseline - fontSize * 0.8f,
                        word.value.length * fontSize / 2,
                        fontSize
                    )
                }
                baseline -= leading.toFloat()
            }
        }
        return words
    }

    /** A word of a page's text and its box in points, from the page's top left corner. */
    data class TextWord(val text: String, val left: Float, val top: Float, val width: Float, val height: Float)

    /**
     * Closes the document and all its opened pages.
     */
    fun closeDocument(doc: PdfDocument) {
        doc.openedPages.clear()
        doc.closed = true
    }

    private companion object {
        /** A4 in points. */
        val A4 = 595 to 842
        val TEXT_OBJECT = Regex(
            """BT\s*/\w+\s+([\d.]+)\s+Tf\s+([\d.]+)\s+TL\s+([\d.]+)\s+([\d.]+)\s+Td\s(.*?)ET""",
            RegexOption.DOT_MATCHES_ALL
        )
        val LINE = Regex("""\(((?:[^\\)]|\\.)*)\)\s*Tj""")
        val ESCAPE = Regex("""\\(.)""")
        val WORD = Regex("""\S+""")
        val PAGE = Regex("""/Type\s*/Page(?![a-zA-Z])""")
        val MEDIA_BOX = Regex(
            """/MediaBox\s*\[\s*(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s*\]"""
        )
    }
}
