/*
 * Runs filterItems on three fixed library items under different LibraryState values and compares
 * the titles it returns, in order. version builds a DocumentItem in which only the id, document
 * id, title, extension and favourite flag vary. item wraps a DocumentLinkData together with its
 * versions.
 */
package app.library

import app.dto.DocumentFormat
import app.model.CoverLoadingStatus
import app.model.DocumentItem
import app.model.DocumentLinkData
import app.model.ExtendedLoadingStatus
import app.model.VersionType
import app.settings.LibraryFilter
import app.settings.LibraryState
import app.settings.SortOrder
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The library's filter and sort rules: status, format, category and query narrow the items; the
 * sort orders put them in order.
 */
class ItemFilterTest {

    /**
     * All fields not taken as parameters are fixed, so the items differ only in the values the
     * filters and sorts look at.
     */
    private fun version(id: Long, documentId: Long, title: String, extension: String, favorite: Boolean = false) =
        DocumentItem(
            id = id, documentId = documentId, revision = 1, own = true, hasProduct = false, concurrentOnly = false,
            title = title, titleShort = title, subtitle = null, description = null, extension = extension,
            edition = null, editionShort = "", authors = null, isbn = null, shopUrl = null, trial = false,
            toSale = false, pod = false, numberOfPages = 1, pdfSize = null, trialPdfSize = null, printShop = false,
            publisherName = "", language = "de", series = null, type = VersionType.LBW, isFavorite = favorite,
            coverLoadingStatus = CoverLoadingStatus.NONE, status = ExtendedLoadingStatus.NoneStatus, lastPage = 0,
        )

    private fun item(document: DocumentLinkData) = LibraryItem(document, document.versions)

    /**
     * The second constructor argument is 2, 1 and 0 for Atlas, Zoo and Mango. Atlas is the only
     * pdf favourite in collection 10, Zoo is an epub in collection 20, and Mango is a pdf with no
     * collection.
     */
    private val items = listOf(
        item(DocumentLinkData(1, 2, "Atlas", listOf(version(11, 1, "Atlas", "pdf", favorite = true)), collections = listOf(10))),
        item(DocumentLinkData(2, 1, "Zoo", listOf(version(21, 2, "Zoo", "epub")), collections = listOf(20))),
        item(DocumentLinkData(3, 0, "Mango", listOf(version(31, 3, "Mango", "pdf")))),
    )

    /**
     * The empty default query removes nothing.
     */
    private fun titles(state: LibraryState, query: String = "") = filterItems(items, state, query).map { it.title }

    @Test
    fun statusFormatCategoryAndQueryNarrowTheItems() {
        // The default state keeps all three items, ordered by the second constructor argument
        // ascending: Mango 0, Zoo 1, Atlas 2.
        assertEquals(listOf("Mango", "Zoo", "Atlas"), titles(LibraryState()))
        // The format is matched against the version's extension, so "pdf" keeps Mango and Atlas in
        // their default order.
        assertEquals(listOf("Mango", "Atlas"), titles(LibraryState(formats = listOf(DocumentFormat.PDF))))
        assertEquals(listOf("Zoo"), titles(LibraryState(formats = listOf(DocumentFormat.EPUB))))
        // Only Atlas has a version marked as favourite.
        assertEquals(listOf("Atlas"), titles(LibraryState(filter = LibraryFilter.FAVORITES)))
        // Category 20 is only in Zoo's collections; Mango, which has none, is dropped.
        assertEquals(listOf("Zoo"), titles(LibraryState(categories = listOf(20))))
        // The lowercase "atl" matches "Atlas", so the query ignores case.
        assertEquals(listOf("Atlas"), titles(LibraryState(), query = "atl"))
    }

    @Test
    fun sortOrdersFollowTheRankOrTheTitle() {
        assertEquals(listOf("Mango", "Zoo", "Atlas"), titles(LibraryState(sortOrder = SortOrder.DEFAULT)))
        // TILE_ASC sorts by title from A to Z; TITLE_DESC reverses that order.
        assertEquals(listOf("Atlas", "Mango", "Zoo"), titles(LibraryState(sortOrder = SortOrder.TILE_ASC)))
        assertEquals(listOf("Zoo", "Mango", "Atlas"), titles(LibraryState(sortOrder = SortOrder.TITLE_DESC)))
    }
}
