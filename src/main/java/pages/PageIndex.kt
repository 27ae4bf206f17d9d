package pages

import app.model.DocumentVersionExtended
import app.model.PageInfo

/**
 * The reader's index of the version's 0-based [page]: the reader shows the pages of [pagesInfo] in
 * order, so a page among them is its own index; a page beyond them gives -1 (not available).
 */
fun DocumentVersionExtended.getIndexForPage(page: Int, pagesInfo: List<PageInfo>): Int =
    if (page in pagesInfo.indices) page else -1
