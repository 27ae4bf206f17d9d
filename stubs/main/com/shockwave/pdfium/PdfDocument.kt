// Stand-in for pdfium's PdfDocument (com.github.barteksc:pdfium-android): pdfium's native rendering
// can't load on this JVM; this holds the page sizes read from the PDF bytes.
package com.shockwave.pdfium

/**
 * A document opened by [PdfiumCore.newDocument]: the size of each page in PDF points and the
 * indexes of the pages opened so far.
 */
class PdfDocument internal constructor(
    internal val pageSizes: List<Pair<Int, Int>>,
) {
    internal val openedPages = mutableSetOf<Int>()
    internal var closed = false
}
