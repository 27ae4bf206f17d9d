// Stand-in for the maker's private fork of the barteksc PDF viewer (com.github.barteksc.pdfviewer),
// whose pdfium native rendering cannot load on this JVM.
package com.github.barteksc.pdfviewer

/**
 * How [PDFView] scales a page at zoom 1: [WIDTH] makes the page as wide as the view, [BOTH] makes
 * the whole page fit inside the view.
 */
enum class FitPolicy {
    WIDTH,
    BOTH,
}
