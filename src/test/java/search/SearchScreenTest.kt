package search

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.text.font.FontWeight
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.SearchRepository
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.downloadVersion
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openLink
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.LookUpServer

/**
 * The search from the start against the replacement server: in the library, over the downloaded
 * publications' own index and over the server's, with its history, mode and scope (J29); and in a
 * document from the reader (J30).
 */
@RunWith(AndroidJUnit4::class)
class SearchScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    internal fun waitForText(text: String) = try {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        throw e
    }

    private fun openLibrarySearch() {
        waitForText("Arbeitsschutz kompakt")
        compose.onNodeWithContentDescription("Search library").performClick()
        waitForText("Recent searches")
    }

    internal fun search(query: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    /** The words of the result row holding [text] that are shown bold. */
    private fun boldWords(text: String): List<String> {
        val node = compose.onNode(hasText(text, substring = true)).fetchSemanticsNode()
        val shown = node.config.getOrNull(SemanticsProperties.Text).orEmpty().single()
        return shown.spanStyles.filter { it.item.fontWeight == FontWeight.Bold }.map { shown.text.substring(it.start, it.end) }
    }

    @Test
    fun aWordOfADownloadedPublicationFindsItsPagesHighlightedAndAHitOpensTheReader() {
        downloadVersion(1, 12)
        openLibrarySearch()
        compose.onNodeWithText("Downloaded").performClick()
        search("Homeoffice")

        waitForText("Page 3: 2 hits")
        assertEquals(listOf("Homeoffice", "Homeoffice"), boldWords("Page 3: 2 hits"))
        val results = compose.onNode(hasScrollToIndexAction())
        results.performScrollToNode(hasText("Page 1: 1 hits", substring = true))
        results.performScrollToNode(hasText("Page 5: 1 hits", substring = true))
        results.performScrollToNode(hasText("Page 3: 2 hits", substring = true))

        compose.onNode(hasText("Page 3: 2 hits", substring = true)).performClick()
        waitForText("3 / 5")
    }

    @Test
    fun aWordOnlyInAPublicationNotDownloadedIsFoundOnTheServerAndOffersTheDownload() {
        openLibrarySearch()
        search("Verbandkaesten")

        waitForText("Page 4: 1 hits")
        assertEquals(listOf("Verbandkaesten"), boldWords("Page 4: 1 hits"))
        // The version's details load with the results; until then a tap does nothing.
        compose.waitUntil(15_000) {
            compose.onNode(hasText("Page 4: 1 hits", substring = true)).performClick()
            compose.onAllNodes(hasText("Download", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNode(hasText("Download", substring = true)).performClick()

        val app = ApplicationProvider.getApplicationContext<Application>()
        val started = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, started.component?.className)
        assertEquals(1L, started.getLongExtra("documentId", 0))
        assertEquals(11L, started.getLongExtra("versionId", 0))
    }

    @Test
    fun anEmptyQuerySearchesNothingAndTheHistoryKeepsTheLastQueriesAndDeletesOne() {
        openLibrarySearch()
        val sessions = server.state.searchSessions
        search("")
        compose.waitForIdle()
        assertEquals(sessions, server.state.searchSessions)
        compose.onNodeWithText("Results").assertDoesNotExist()
        assertEquals(emptyList<Any>(), runBlocking { AppGraph.get<SearchRepository>().observeRecentSearches().first() })

        search("Einleitung")
        waitForText("Page 1: 1 hits")
        search("Unterweisung")
        waitForText("Page 3: 2 hits")
        compose.onNode(hasSetTextAction()).performClick()
        waitForText("Recent searches")
        val history = runBlocking { AppGraph.get<SearchRepository>().observeRecentSearches().first() }
        assertEquals(listOf("Unterweisung", "Einleitung"), history.map { it.query })

        compose.onNodeWithText("Einleitung").performTouchInput { swipeLeft() }
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Einleitung")).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasText("Unterweisung") and !hasSetTextAction()).assertExists()
    }

    @Test
    fun theModeAndScopeStayAfterARestart() {
        downloadVersion(1, 12)
        openLibrarySearch()
        compose.onNodeWithText("Characters").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Characters") and isSelected).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Downloaded").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Downloaded") and isSelected).fetchSemanticsNodes().isNotEmpty() }

        compose.activityRule.scenario.recreate()
        if (compose.onAllNodes(hasText("Recent searches")).fetchSemanticsNodes().isEmpty()) openLibrarySearch()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Downloaded") and isSelected).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Characters").assertIsSelected()
        compose.onNodeWithText("Downloaded").assertIsSelected()
    }

    @Test
    fun fromTheReaderTheSearchOpensForTheDocumentAndAHitReturnsToTheReaderAtItsPage() {
        downloadVersion(1, 12)
        openLink(compose, "https://lookup.example/#doc/12/2")
        waitForText("2 / 5")

        compose.onNodeWithContentDescription("Search").performClick()
        waitForText("This document")
        compose.onNodeWithText("This document").assertIsSelected()
        search("Ersthelfer")
        waitForText("Page 4: 1 hits")
        compose.onNode(hasText("Page 4: 1 hits", substring = true)).performClick()
        waitForText("4 / 5")
    }

    private val isSelected = SemanticsMatcher.expectValue(SemanticsProperties.Selected, true)

    companion object {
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
