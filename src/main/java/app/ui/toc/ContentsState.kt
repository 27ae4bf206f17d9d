/*
 * Bundles the contents entries with the document version and page info needed to map a page number
 * to a list index.
 */
package app.ui.toc

import app.model.DocumentVersionExtended
import app.model.PageInfo
import pages.getIndexForPage

data class ContentsState(
    val elements: List<ContentsItem>,
    val version: DocumentVersionExtended,
    val pagesInfo: List<PageInfo>,
) {
    fun getIndexForPage(page: Int) = version.getIndexForPage(page, pagesInfo)
}
