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
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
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

/**
 * The library tab from the start against the replacement server: the synced publications with
 * their covers in grid and list, and the filters, category filter and sorting (J14, J15).
 */
@RunWith(AndroidJUnit4::class)
class LibraryScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Runs the node's click action; the bottom tab bar lies over the lowest part of the screen,
     * where a touch would land on a tab.
     */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /** Lets the main looper run (Robolectric runs it only while idling) until [condition] holds. */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + TIMEOUT
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $TIMEOUT ms" }
            Thread.sleep(50)
        }
    }

    private fun waitForText(text: String, shown: Boolean = true) = waitUntil {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown
    }

    private fun columns(count: Int) = SemanticsMatcher("$count columns") {
        it.config.getOrElseNullable(SemanticsProperties.CollectionInfo) { null }?.columnCount == count
    }

    /** Whether the card titled [first] comes before the one titled [second] (row, then column). */
    private fun before(first: String, second: String): Boolean {
        val a = compose.onNodeWithText(first).getUnclippedBoundsInRoot()
        val b = compose.onNodeWithText(second).getUnclippedBoundsInRoot()
        return a.top < b.top || a.top == b.top && a.left < b.left
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun theLibraryShowsThePublicationsWithTheirCoversInGridAndList() {
        waitForText("Arbeitsschutz kompakt")
        // the cover is loaded from the server into the app's files and shown on the card
        waitUntil { DocumentStorage.getCoverFile(compose.activity, 1).length() > 0 }
        waitUntil {
            compose.onAllNodesWithContentDescription("Arbeitsschutz kompakt").fetchSemanticsNodes().isNotEmpty()
        }
        // the grid's lazy layout tells no column count, the list's tells one
        compose.onNode(columns(1)).assertDoesNotExist()

        compose.onNodeWithContentDescription("Show as list").tap()
        waitUntil { compose.onAllNodes(columns(1)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Arbeitsschutz kompakt").assertExists()
        compose.onNodeWithContentDescription("Show as grid").assertExists()
    }

    @Test
    fun filtersAndTheCategoryFilterNarrowTheListAndSortingChangesItsOrder() {
        server.state.documents += document(6, "Zoonosen im Labor", orderliness = 6, categories = listOf(2))
        waitForText("Arbeitsschutz kompakt")
        waitForText("Zoonosen im Labor")
        assertTrue(before("Arbeitsschutz kompakt", "Zoonosen im Labor"))

        compose.onNodeWithContentDescription("Filter by category").tap()
        waitForText("Publisher categories")
        compose.onNodeWithText("Publisher categories").tap()
        compose.onNodeWithText("Brandschutz").tap()
        back()
        waitForText("Arbeitsschutz kompakt", shown = false)
        compose.onNodeWithText("Zoonosen im Labor").assertExists()

        compose.onNodeWithContentDescription("Filter by category").tap()
        compose.onNodeWithText("Clear all").tap()
        waitForText("Arbeitsschutz kompakt")

        compose.onNodeWithContentDescription("Filter and sort").tap()
        waitForText("Favourites")
        compose.onNodeWithText("Favourites").tap()
        back()
        waitForText("No publications match the filter.")

        compose.onNodeWithContentDescription("Filter and sort").tap()
        waitForText("All publications")
        compose.onNodeWithText("All publications").tap()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Title Z to A"))
        compose.onNodeWithText("Title Z to A").tap()
        back()
        waitForText("Zoonosen im Labor")
        waitForText("Arbeitsschutz kompakt")
        waitUntil { before("Zoonosen im Labor", "Arbeitsschutz kompakt") }
    }

    @Test
    fun aRefreshPicksUpAPublicationAddedOnTheServer() {
        waitForText("Arbeitsschutz kompakt")
        server.state.documents += document(7, "Hygiene im Betrieb", orderliness = 7)
        // the list takes a pull only while no sync runs, so it is pulled until the first sync has
        // ended and the refresh has brought the new publication
        waitUntil {
            compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
            compose.onAllNodesWithText("Hygiene im Betrieb").fetchSemanticsNodes().isNotEmpty()
        }
    }

    companion object {
        const val TIMEOUT = 20_000L
        lateinit var server: LookUpServer

        /** A free document with one version, which every installation gets. */
        fun document(id: Long, name: String, orderliness: Int, categories: List<Long> = emptyList()) = Document(
            id = id, name = name, orderliness = orderliness, categories = categories,
            versions = listOf(Version(id = id * 10 + 1, title = name, pages = listOf(Page(id * 100 + 1, name)))),
        )

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
