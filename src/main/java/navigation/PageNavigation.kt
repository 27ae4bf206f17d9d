package navigation

import app.model.PageInfo

/**
 * Page index arithmetic of the reader's contents.
 */
object PageNavigation {

    /**
     * The index of [page] within the pages there are: at most the last of [pageCount] and of
     * [pages], at least 0.
     */
    fun nextPage(pageCount: Int, page: Int, pages: List<PageInfo>): Int =
        page.coerceAtMost(minOf(pageCount, pages.size) - 1).coerceAtLeast(0)
}
