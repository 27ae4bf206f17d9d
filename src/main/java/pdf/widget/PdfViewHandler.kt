package pdf.widget

import com.github.barteksc.pdfviewer.LinkHandler

/**
 * Link handler of the page view. Links inside a page file are not followed: the reader places
 * and follows the links of the version data itself.
 */
class PdfViewHandler : LinkHandler {
    override fun handleLink(uri: String) {
    }
}
