/*
 * Checks the table of contents of a version that ReaderScreenTest.downloadVersion(1, 12) has
 * stored. The test waits for the library, opens the publication's details and then its contents,
 * and checks the listed entries. Tapping one entry is expected to open the reader, as shown by its
 * page counter.
 */
package de.peltetro.lookup.ui.main.library.details.toc

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.reader.ReaderScreenTest
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import de.peltetro.lookup.tap
import de.peltetro.lookup.waitForText

/**
 * The table of contents of a downloaded version, opened from the publication's details, lists the
 * seeded entries, and an entry opens the reader at its page.
 */
@RunWith(AndroidJUnit4::class)
class TableOfContentsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theContentsListTheEntriesAndOpenTheReaderAtAnEntrysPage() {
        compose.waitForText("Arbeitsschutz kompakt")
        // The download helper runs only once the library is showing, and before the details are
        // opened.
        ReaderScreenTest.downloadVersion(1, 12)
        compose.onNodeWithText("Arbeitsschutz kompakt").tap()
        compose.waitForText("Table of contents")
        compose.onNodeWithText("Table of contents").tap()

        compose.waitForText("Einleitung")
        // Once Einleitung shows, the remaining entries are expected in the same list without
        // further waiting.
        listOf("Gefaehrdungsbeurteilung", "Homeoffice", "Bildschirmarbeit", "Erste Hilfe", "Anhang")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Erste Hilfe").tap()
        // "4 / 5" is the reader's counter: page 4 of 5, where Erste Hilfe starts.
        compose.waitForText("4 / 5")
    }

    companion object {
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
