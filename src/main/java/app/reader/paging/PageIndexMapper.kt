package app.reader.paging

import app.model.DocumentVersionExtended
import app.model.PageInfo

/**
 * Maps page positions between a version's own page list (local) and the page list of its version
 * data (global, all pages of the document in order). Pages are matched by their id.
 */
object PageIndexMapper {

    /**
     * The global position of the version's page at [pageIndex]; the local index itself when the
     * page is not in [mappings].
     */
    fun toGlobalPageIndex(localVersion: DocumentVersionExtended, pageIndex: Int, mappings: List<PageInfo>): Int {
        val pageId = localVersion.pages.getOrNull(pageIndex)?.id ?: return pageIndex
        val global = mappings.indexOfFirst { it.id == pageId }
        return if (global >= 0) global else pageIndex
    }

    /**
     * The version's own position of the global page at [localPageIndex]; -1 when the version
     * does not hold that page.
     */
    fun toLocalPageIndex(localVersion: DocumentVersionExtended, localPageIndex: Int, mappings: List<PageInfo>): Int {
        val pageId = mappings.getOrNull(localPageIndex)?.id ?: return -1
        return localVersion.pages.indexOfFirst { it.id == pageId }
    }
}
