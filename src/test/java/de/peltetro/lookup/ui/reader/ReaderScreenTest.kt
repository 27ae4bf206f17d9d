package de.peltetro.lookup.ui.reader

import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.PageDataRepository
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The reader from the start (J32): a downloaded version opens on its first page, swiping and
 * go-to-page reach page 3, a page out of range is refused, and leaving and reopening returns to
 * page 3.
 */
@RunWith(AndroidJUnit4::class)
class ReaderScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) = try {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(compose.onRoot().printToString())
        throw e
    }

    @Test
    fun aDownloadedVersionOpensAndKeepsItsPage() {
        downloadVersion(1, 12)
        openLink(compose, "https://lookup.example/?documentID=1")
        waitForText("1 / 5")

        compose.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
        waitForText("2 / 5")

        compose.onNodeWithText("2 / 5").performClick()
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("9")
        compose.onNodeWithText("OK").assertIsNotEnabled()
        field.performTextInput("3")
        compose.onNodeWithText("OK").assertIsEnabled().performClick()
        waitForText("3 / 5")

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("3 / 5")).fetchSemanticsNodes().isEmpty() }
        openLink(compose, "https://lookup.example/?documentID=1")
        waitForText("3 / 5")
    }

    companion object {
        /** Syncs the library and downloads a version through the app's own repositories. */
        fun downloadVersion(documentId: Long, versionId: Long) = runBlocking {
            AppGraph.get<DocumentsRepository>().syncAll()
            AppGraph.get<PageDataRepository>().importPages(this, documentId, versionId)
        }

        /** Hands a link to MainActivity's view model, as an intent's data would. */
        fun openLink(compose: androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, MainActivity>, link: String) {
            compose.runOnUiThread {
                ViewModelProvider(compose.activity)[MainViewModel::class.java].handleDeepLink(Uri.parse(link))
            }
        }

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
