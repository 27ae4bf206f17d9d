package de.peltetro.lookup.ui.main.library.details.toc

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.reader.ReaderScreenTest
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The table of contents of a downloaded version, opened from the publication's details, lists the
 * seeded entries, and an entry opens the reader at its page (J20).
 */
@RunWith(AndroidJUnit4::class)
class TableOfContentsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    private fun waitForText(text: String) {
        val end = System.currentTimeMillis() + TIMEOUT
        while (true) {
            compose.waitForIdle()
            if (compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) return
            check(System.currentTimeMillis() < end) { "\"$text\" not shown in $TIMEOUT ms" }
            Thread.sleep(50)
        }
    }

    @Test
    fun theContentsListTheEntriesAndOpenTheReaderAtAnEntrysPage() {
        waitForText("Arbeitsschutz kompakt")
        ReaderScreenTest.downloadVersion(1, 12)
        compose.onNodeWithText("Arbeitsschutz kompakt").tap()
        waitForText("Table of contents")
        compose.onNodeWithText("Table of contents").tap()

        waitForText("Einleitung")
        listOf("Gefaehrdungsbeurteilung", "Homeoffice", "Bildschirmarbeit", "Erste Hilfe", "Anhang")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Erste Hilfe").tap()
        waitForText("4 / 5")
    }

    companion object {
        const val TIMEOUT = 20_000L

        @JvmStatic
        @BeforeClass
        fun startServer() {
            LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
