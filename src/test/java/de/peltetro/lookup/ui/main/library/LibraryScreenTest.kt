/*
 * Tests the library tab against the local LookUpServer. Tests add documents to server.state and
 * then wait for their titles to show up in the app. The grid and list layouts are told apart by
 * the CollectionInfo semantics of the lazy layout (columns), and card order by on-screen bounds
 * (before). The companion's document() builds server documents with one version and one page, and
 * CategoriesTest uses it too.
 */
package de.peltetro.lookup.ui.main.library

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.storage.DocumentStorage
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.Document
import server.LookUpServer
import server.Page
import server.Version
import de.peltetro.lookup.idleUntil
import de.peltetro.lookup.back
import de.peltetro.lookup.tap
import de.peltetro.lookup.waitForText

/**
 * The library tab from the start against the replacement server: the synced publications with
 * their covers in grid and list, and the filters, category filter and sorting.
 */
@RunWith(AndroidJUnit4::class)
class LibraryScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Matches a node whose CollectionInfo reports exactly count columns; a node without
     * CollectionInfo yields null and never matches.
     */
    private fun columns(count: Int) = SemanticsMatcher("$count columns") {
        it.config.getOrElseNullable(SemanticsProperties.CollectionInfo) { null }?.columnCount == count
    }

    /** Whether the card titled [first] comes before the one titled [second] (row, then column). */
    private fun before(first: String, second: String): Boolean {
        val a = compose.onNodeWithText(first).getUnclippedBoundsInRoot()
        val b = compose.onNodeWithText(second).getUnclippedBoundsInRoot()
        // Example: a at top 0, left 200 and b at top 0, left 10 share a row, and 200 is not less
        // than 10, so the result is false. A smaller top wins whatever the left values are.
        return a.top < b.top || a.top == b.top && a.left < b.left
    }

    @Test
    fun theLibraryShowsThePublicationsWithTheirCoversInGridAndList() {
        compose.waitForText("Arbeitsschutz kompakt")
        // the cover is loaded from the server into the app's files and shown on the card
        compose.idleUntil { DocumentStorage.getCoverFile(compose.activity, 1).length() > 0 }
        compose.idleUntil {
            compose.onAllNodesWithContentDescription("Arbeitsschutz kompakt").fetchSemanticsNodes().isNotEmpty()
        }
        // the grid's lazy layout tells no column count, the list's tells one
        compose.onNode(columns(1)).assertDoesNotExist()

        compose.onNodeWithContentDescription("Show as list").tap()
        // A node reporting one column appears once the list layout has taken over.
        compose.idleUntil { compose.onAllNodes(columns(1)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Arbeitsschutz kompakt").assertExists()
        // The toggle now offers the way back to the grid.
        compose.onNodeWithContentDescription("Show as grid").assertExists()
    }

    @Test
    fun filtersAndTheCategoryFilterNarrowTheListAndSortingChangesItsOrder() {
        // Document 6, in category 2 with orderliness 6, is added to the server state before the
        // test waits for its title.
        server.state.documents += document(6, "Zoonosen im Labor", orderliness = 6, categories = listOf(2))
        compose.waitForText("Arbeitsschutz kompakt")
        compose.waitForText("Zoonosen im Labor")
        // Under the starting sort, Arbeitsschutz kompakt comes before Zoonosen im Labor.
        assertTrue(before("Arbeitsschutz kompakt", "Zoonosen im Labor"))

        compose.onNodeWithContentDescription("Filter by category").tap()
        compose.waitForText("Publisher categories")
        compose.onNodeWithText("Publisher categories").tap()
        compose.onNodeWithText("Brandschutz").tap()
        // After Brandschutz is chosen and the sheet is left, only Zoonosen im Labor is expected to
        // remain.
        compose.back()
        compose.waitForText("Arbeitsschutz kompakt", shown = false)
        compose.onNodeWithText("Zoonosen im Labor").assertExists()

        compose.onNodeWithContentDescription("Filter by category").tap()
        // Clear all lifts the category filter, so Arbeitsschutz kompakt shows again.
        compose.onNodeWithText("Clear all").tap()
        compose.waitForText("Arbeitsschutz kompakt")

        compose.onNodeWithContentDescription("Filter and sort").tap()
        compose.waitForText("Favourites")
        compose.onNodeWithText("Favourites").tap()
        compose.back()
        // The Favourites filter leaves no publication here, so the empty-list message shows.
        compose.waitForText("No publications match the filter.")

        compose.onNodeWithContentDescription("Filter and sort").tap()
        compose.waitForText("All publications")
        compose.onNodeWithText("All publications").tap()
        // The sort option may lie below the visible part of the sheet, so the scrollable container
        // is scrolled to it before the tap.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Title Z to A"))
        compose.onNodeWithText("Title Z to A").tap()
        compose.back()
        compose.waitForText("Zoonosen im Labor")
        compose.waitForText("Arbeitsschutz kompakt")
        // idleUntil is used because the new order can settle after both titles are already shown.
        compose.idleUntil { before("Zoonosen im Labor", "Arbeitsschutz kompakt") }
    }

    @Test
    fun aRefreshPicksUpAPublicationAddedOnTheServer() {
        compose.waitForText("Arbeitsschutz kompakt")
        // Document 7 is added only after the library is showing, so a later sync has to bring it
        // in.
        server.state.documents += document(7, "Hygiene im Betrieb", orderliness = 7)
        // the list takes a pull only while no sync runs, so it is pulled until the first sync has
        // ended and the refresh has brought the new publication
        compose.idleUntil {
            // Each check swipes down on the scrollable list to pull for a refresh, then looks for
            // the new title.
            compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
            compose.onAllNodesWithText("Hygiene im Betrieb").fetchSemanticsNodes().isNotEmpty()
        }
    }

    /**
     * document() derives the version id as id * 10 + 1 and the page id as id * 100 + 1. Document 6
     * thus gets version 61 and page 601, and the page text is the name.
     */
    companion object {
        lateinit var server: LookUpServer

        /** A free document with one version, which every installation gets. */
        fun document(id: Long, name: String, orderliness: Int, categories: List<Long> = emptyList()) = Document(
            id = id, name = name, orderliness = orderliness, categories = categories,
            versions = listOf(Version(id = id * 10 + 1, title = name, pages = listOf(Page(id * 100 + 1, name)))),
        )

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // server is lateinit and assigned here once, before any test of the class runs.
            server = LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
