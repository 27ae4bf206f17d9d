/*
 * Every test starts MainActivity against the local server and drives the contents screen of
 * version 12 through its UI. Each step waits for text or descriptions before acting, because
 * screens and stored data change asynchronously. Where a step changes stored annotations, the test
 * reads them back through ItemRepository or DataSyncService rather than trusting the screen alone.
 * Several waits also move the Robolectric main looper's clock, so delayed work on it gets to run.
 */
package de.peltetro.lookup.ui.reader.content

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.DataSyncService
import app.lookup.domain.ItemRepository
import android.os.Looper
import app.model.AnnotationType
import app.model.PlacedAnnotation
import app.reader.page.PageAnnotationsTest.Companion.pagePoint
import app.reader.page.PageAnnotationsTest.Companion.selectWord
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openLink
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import de.peltetro.lookup.back
import de.peltetro.lookup.waitForDescription
import de.peltetro.lookup.waitForText
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openVersion12At

/**
 * The reader's contents: the table of contents, the bookmarks and the annotations of a
 * downloaded version, each of which returns to the reader at its page; in the annotations tab an
 * annotation goes into a new folder that the folder filter then shows alone, and an annotation's
 * attachments open.
 */
@RunWith(AndroidJUnit4::class)
class ContentScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theTocAndTheBookmarksLeadBackToTheReaderAtTheirPage() {
        // The bookmark is set on page 2 so that reaching "2 / 5" from the Bookmarks tab can only
        // come from the bookmark entry, since the table of contents leaves the reader on page 4.
        openVersion12At(compose, 2)
        compose.onNodeWithContentDescription("Bookmark").performClick()
        compose.onNodeWithTag("bookmark_note").performTextInput("Gefaehrdung pruefen")
        compose.onNodeWithText("OK").performClick()

        compose.onNodeWithContentDescription("Contents").performClick()
        compose.waitForText("Bildschirmarbeit")
        compose.onNodeWithText("Erste Hilfe").performClick()
        // Picking "Erste Hilfe" in the table of contents is expected to leave the reader on page 4
        // of 5.
        compose.waitForText("4 / 5")

        compose.onNodeWithContentDescription("Contents").performClick()
        // Waiting for an entry of the table of contents makes sure the contents screen is shown
        // before the Bookmarks tab is clicked.
        compose.waitForText("Einleitung")
        compose.onNodeWithContentDescription("Bookmarks").performClick()
        compose.waitForText("Gefaehrdung pruefen")
        compose.onNodeWithText("Page 2").performClick()
        compose.waitForText("2 / 5")
    }

    /**
     * Blocks on the first value of the stored annotations of version 12 for a page; here 1 is the
     * page shown as "2 / 5".
     */
    private fun annotations(page: Int) = runBlocking { AppGraph.get<ItemRepository>().observeItems(12, page).first() }

    /** Waits for the annotation on page 2 to meet [condition], moving the main looper's clock on. */
    private fun waitForAnnotation(condition: (PlacedAnnotation) -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        annotations(1).singleOrNull()?.let(condition) == true
    }

    /**
     * The Annotations tab appears only once the contents screen is composed, so the helper waits
     * for its description before clicking it.
     */
    private fun openAnnotationsTab() {
        compose.waitForDescription("Annotations")
        compose.onNodeWithContentDescription("Annotations").performClick()
    }

    @Test
    fun theAnnotationsTabLeadsBackToItsPageAndItsFolderFilterShowsOnlyTheFoldersAnnotation() {
        // The library's first sync is over before the test writes annotations.
        compose.waitForText("Arbeitsschutz kompakt")
        openVersion12At(compose, 2)
        // "Kapitel 1: Gefaehrdungsbeurteilung" on page 2: "Kapitel" is marked yellow.
        selectWord(compose, pagePoint(compose, 60f, 56f), "Mark")
        compose.onNodeWithText("Mark").performClick()
        compose.onNodeWithText("Yellow").performClick()
        // The menu offers delete once the selection is an annotation.
        compose.waitForText("Delete")
        // A condition that is always true just waits until exactly one annotation is stored for
        // page index 1.
        waitForAnnotation { true }
        // The marked text is read from storage and then used to find the annotation's entry in the
        // list.
        val marked = annotations(1).single().place.text
        // A second annotation, on page 3, stays out of the folder.
        runBlocking { AppGraph.get<ItemRepository>().addItem(12, 2, 2, 0, 1, AnnotationType.Underline, "Kapitel 2") }

        // Opening page 4 first makes the later return to "2 / 5" a visible change caused by the
        // list entry.
        openLink(compose, "https://lookup.example/#doc/12/4")
        compose.waitForText("4 / 5")
        compose.onNodeWithContentDescription("Contents").performClick()
        openAnnotationsTab()
        // "Kapitel 2" showing means the list has loaded, including the annotation that was added
        // directly through the repository.
        compose.waitForText("Kapitel 2")
        compose.onNodeWithText(marked).performClick()
        compose.waitForText("2 / 5")

        compose.onNodeWithContentDescription("Contents").performClick()
        openAnnotationsTab()
        compose.waitForText("Kapitel 2")
        // The list runs by page: the marking on page 2 comes first.
        compose.onAllNodesWithContentDescription("Folder")[0].performClick()
        compose.waitForText("New folder")
        compose.onNodeWithText("New folder").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Pruefen")
        // Two OK buttons are on screen here, one in the folder picker and one in the name dialog;
        // onLast clicks the name dialog's button.
        compose.onAllNodes(hasText("OK")).onLast().performClick()
        // The dialog is closed once no text field is left.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Pruefen")
        compose.onNodeWithText("Pruefen").performClick()
        // This OK, now the only one on screen, confirms the folder choice for the annotation.
        compose.onNodeWithText("OK").performClick()
        waitForAnnotation { it.folderNames == listOf("Pruefen") }

        compose.onNodeWithContentDescription("Filter").performClick()
        compose.waitForText("Filter annotations")
        compose.onNodeWithText("Pruefen").performClick()
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The filter choice is checked in DataSyncService's stored state before the filter is
            // closed.
            runBlocking { AppGraph.get<DataSyncService>().observeItems().first().folders } == listOf("Pruefen")
        }
        compose.back()
        compose.waitForText(marked)
        compose.waitForText("Kapitel 2", shown = false)

        compose.onNodeWithContentDescription("Attachments").performClick()
        compose.waitForText("Web links (0)")
        // The attachments view replaces the filter, so the filter's title is gone.
        compose.onNodeWithText("Filter annotations").assertDoesNotExist()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Unlike the other tests, this one does not keep the returned server, because it never
            // reads the server's state.
            LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
