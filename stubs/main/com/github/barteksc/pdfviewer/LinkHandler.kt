// Stand-in for the maker's private fork of the barteksc PDF viewer (com.github.barteksc.pdfviewer),
// whose pdfium native rendering cannot load on this JVM.
package com.github.barteksc.pdfviewer

/**
 * Receives the target of a link that the reader taps on a page. The stand-in's pages are plain
 * blanks without links, so [PDFView] keeps the handler it is given and never calls it.
 */
fun interface LinkHandler {
    fun handleLink(uri: String)
}
