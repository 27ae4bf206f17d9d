package de.peltetro.lookup.ui.reader.content

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.downloadVersion
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openLink
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import de.peltetro.lookup.waitForText

/**
 * The reader's contents (J38): the table of contents and the bookmarks of a downloaded version,
 * each of which returns to the reader at its page.
 */
@RunWith(AndroidJUnit4::class)
class ContentScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theTocAndTheBookmarksLeadBackToTheReaderAtTheirPage() {
        downloadVersion(1, 12)
        openLink(compose, "https://lookup.example/#doc/12/2")
        compose.waitForText("2 / 5")
        compose.onNodeWithContentDescription("Bookmark").performClick()
        compose.onNodeWithTag("bookmark_note").performTextInput("Gefaehrdung pruefen")
        compose.onNodeWithText("OK").performClick()

        compose.onNodeWithContentDescription("Contents").performClick()
        compose.waitForText("Bildschirmarbeit")
        compose.onNodeWithText("Erste Hilfe").performClick()
        compose.waitForText("4 / 5")

        compose.onNodeWithContentDescription("Contents").performClick()
        compose.waitForText("Einleitung")
        compose.onNodeWithContentDescription("Bookmarks").performClick()
        compose.waitForText("Gefaehrdung pruefen")
        compose.onNodeWithText("Page 2").performClick()
        compose.waitForText("2 / 5")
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
