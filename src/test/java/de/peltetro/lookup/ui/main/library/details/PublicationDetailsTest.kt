package de.peltetro.lookup.ui.main.library.details

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The details of a publication, opened from the library, show it with its buttons, and the
 * buttons open the versions list and the categories (J19).
 */
@RunWith(AndroidJUnit4::class)
class PublicationDetailsTest {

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

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun theDetailsShowAPublicationAndItsButtonsAct() {
        waitForText("Arbeitsschutz kompakt")
        compose.onNodeWithText("Arbeitsschutz kompakt").tap()

        waitForText("Versions")
        compose.onNodeWithText("Content").assertExists()
        compose.onNodeWithText("Versions").tap()
        waitForText("Arbeitsschutz kompakt 2023")

        back()
        waitForText("Categories")
        compose.onNodeWithText("Categories").tap()
        waitForText("You have no categories yet.")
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
