/*
 * Runs the app's main activity against a local server started once per class and exercises library
 * search. It covers the Downloaded scope over an index on the device and the server search for
 * publications not yet downloaded, plus the history, the mode and scope surviving recreation, and
 * a search from the reader. openLibrarySearch and the search extension drive the text field;
 * boldWords reads the bold spans of a result row. Results are found by their "Page N: M hits"
 * labels, and taps are checked through the page counter or the started service.
 */
package search

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.text.font.FontWeight
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.SearchRepository
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.idleUntil
import de.peltetro.lookup.navViewModels
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.main.search.SearchViewModel
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.downloadVersion
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import result.Result
import server.LookUpServer
import de.peltetro.lookup.waitForText
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openVersion12At

/**
 * The search from the start against the replacement server: in the library, over the downloaded
 * publications' own index and over the server's, with its history, mode and scope; and in a
 * document from the reader.
 */
@RunWith(AndroidJUnit4::class)
class SearchScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The library title shows that the library has loaded before the search icon is tapped.
     */
    private fun openLibrarySearch() {
        compose.waitForText("Arbeitsschutz kompakt", substring = true)
        compose.onNodeWithContentDescription("Search library").performClick()
        compose.waitForText("Recent searches", substring = true)
    }

    /** The words of the result row holding [text] that are shown bold. */
    private fun boldWords(text: String): List<String> {
        // single() requires exactly one Text entry on the row; each bold span is cut out of that
        // text by its start and end.
        val node = compose.onNode(hasText(text, substring = true)).fetchSemanticsNode()
        val shown = node.config.getOrNull(SemanticsProperties.Text).orEmpty().single()
        return shown.spanStyles.filter { it.item.fontWeight == FontWeight.Bold }.map { shown.text.substring(it.start, it.end) }
    }

    @Test
    fun aWordOfADownloadedPublicationFindsItsPagesHighlightedAndAHitOpensTheReader() {
        downloadVersion(1, 12)
        openLibrarySearch()
        // Limits the search to downloaded publications, which is why version 12 is downloaded
        // first.
        compose.onNodeWithText("Downloaded").performClick()
        // Results of one and two rows in turn, the longer one shown in the same frame that drops the
        // shorter one: each list shows its own labels.
        val model = navViewModels(compose.activity).filterIsInstance<SearchViewModel>().single()
        repeat(5) {
            compose.search("Einleitung")
            compose.waitForText("1 hits on 1 pages")
            // Freezing the Compose clock lets the two-row result reach the model while the UI is
            // still held back. Resuming the clock then switches both lists in one frame, and the
            // five rounds repeat that switch.
            compose.mainClock.autoAdvance = false
            compose.search("Einleitung OR Anhang")
            compose.idleUntil { (model.uiState.result as? Result.Success)?.value?.size == 2 }
            compose.mainClock.autoAdvance = true
            compose.waitForText("2 hits on 2 pages")
        }
        compose.search("Homeoffice")

        compose.waitForText("Page 3: 2 hits", substring = true)
        assertEquals(listOf("Homeoffice", "Homeoffice"), boldWords("Page 3: 2 hits"))
        // The results list is the node that can scroll to an index. Scrolling to both ends and
        // back forces rows of the lazy list to be recomposed before the tap.
        val results = compose.onNode(hasScrollToIndexAction())
        results.performScrollToNode(hasText("Page 1: 1 hits", substring = true))
        results.performScrollToNode(hasText("Page 5: 1 hits", substring = true))
        results.performScrollToNode(hasText("Page 3: 2 hits", substring = true))

        compose.onNode(hasText("Page 3: 2 hits", substring = true)).performClick()
        // The hit opens the reader at its page, which shows as the counter 3 of 5.
        compose.waitForText("3 / 5", substring = true)
    }

    @Test
    fun aWordOnlyInAPublicationNotDownloadedIsFoundOnTheServerAndOffersTheDownload() {
        openLibrarySearch()
        // The word occurs only in a publication that is not downloaded, so the hit must come from
        // the server search.
        compose.search("Verbandkaesten")

        compose.waitForText("Page 4: 1 hits", substring = true)
        assertEquals(listOf("Verbandkaesten"), boldWords("Page 4: 1 hits"))
        // The version's details load with the results; until then a tap does nothing.
        compose.waitUntil(15_000) {
            compose.onNode(hasText("Page 4: 1 hits", substring = true)).performClick()
            compose.onAllNodes(hasText("Download", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNode(hasText("Download", substring = true)).performClick()

        val app = ApplicationProvider.getApplicationContext<Application>()
        // Reads the first service started on the application; getLongExtra falls back to 0 when
        // the extra is missing.
        val started = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, started.component?.className)
        assertEquals(1L, started.getLongExtra("documentId", 0))
        assertEquals(11L, started.getLongExtra("versionId", 0))
    }

    @Test
    fun anEmptyQuerySearchesNothingAndTheHistoryKeepsTheLastQueriesAndDeletesOne() {
        openLibrarySearch()
        // Kept so the test can check that an empty query leaves the server's search sessions as
        // they were.
        val sessions = server.state.searchSessions
        compose.search("")
        compose.waitForIdle()
        assertEquals(sessions, server.state.searchSessions)
        compose.onNodeWithText("Results").assertDoesNotExist()
        // The empty query must not enter the history either.
        assertEquals(emptyList<Any>(), runBlocking { AppGraph.get<SearchRepository>().observeRecentSearches().first() })

        compose.search("Einleitung")
        compose.waitForText("Page 1: 1 hits", substring = true)
        compose.search("Unterweisung")
        compose.waitForText("Page 3: 2 hits", substring = true)
        // Tapping the text field brings back the history list.
        compose.onNode(hasSetTextAction()).performClick()
        compose.waitForText("Recent searches", substring = true)
        val history = runBlocking { AppGraph.get<SearchRepository>().observeRecentSearches().first() }
        // The history lists the newest query first.
        assertEquals(listOf("Unterweisung", "Einleitung"), history.map { it.query })

        // The swipe reveals the Delete action for this entry only.
        compose.onNodeWithText("Einleitung").performTouchInput { swipeLeft() }
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Einleitung")).fetchSemanticsNodes().isEmpty() }
        // The text field is excluded because it may still hold the text of the last query.
        compose.onNode(hasText("Unterweisung") and !hasSetTextAction()).assertExists()
    }

    @Test
    fun theModeAndScopeStayAfterARestart() {
        downloadVersion(1, 12)
        openLibrarySearch()
        compose.onNodeWithText("Characters").performClick()
        // isSelected is the matcher declared below; it is built with the test instance, so it is
        // ready here.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Characters") and isSelected).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Downloaded").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Downloaded") and isSelected).fetchSemanticsNodes().isNotEmpty() }

        compose.activityRule.scenario.recreate()
        // If the recreated activity does not come back to the search screen, the search is opened
        // again before the checks.
        if (compose.onAllNodes(hasText("Recent searches")).fetchSemanticsNodes().isEmpty()) openLibrarySearch()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Downloaded") and isSelected).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Characters").assertIsSelected()
        compose.onNodeWithText("Downloaded").assertIsSelected()
    }

    @Test
    fun fromTheReaderTheSearchOpensForTheDocumentAndAHitReturnsToTheReaderAtItsPage() {
        openVersion12At(compose, 2)

        compose.onNodeWithContentDescription("Search").performClick()
        // Opened from the reader, the search starts with this document's scope already selected.
        compose.waitForText("This document", substring = true)
        compose.onNodeWithText("This document").assertIsSelected()
        compose.search("Ersthelfer")
        compose.waitForText("Page 4: 1 hits", substring = true)
        compose.onNode(hasText("Page 4: 1 hits", substring = true)).performClick()
        // The hit returns to the reader at page 4 of 5.
        compose.waitForText("4 / 5", substring = true)
    }

    /**
     * Matches nodes whose Selected semantics value is true.
     */
    private val isSelected = SemanticsMatcher.expectValue(SemanticsProperties.Selected, true)

    companion object {
        /** Types [query] into the search field and sends it. */
        fun AndroidComposeTestRule<*, *>.search(query: String) {
            // Replacing the text means an earlier query never runs into the new one; the IME
            // action then sends it, and an empty query is sent the same way.
            onNode(hasSetTextAction()).performTextReplacement(query)
            onNode(hasSetTextAction()).performImeAction()
        }

        // Set in startServer; a test reads its state to compare search sessions.
        lateinit var server: LookUpServer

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
