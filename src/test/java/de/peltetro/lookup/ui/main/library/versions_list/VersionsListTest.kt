package de.peltetro.lookup.ui.main.library.versions_list

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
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
 * The versions list of a publication, opened from the library, shows both seeded versions and
 * stars one of them (J18).
 */
@RunWith(AndroidJUnit4::class)
class VersionsListTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + TIMEOUT
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $TIMEOUT ms" }
            Thread.sleep(50)
        }
    }

    private fun waitForText(text: String) = waitUntil {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForDescription(description: String) = waitUntil {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theVersionsListShowsBothVersionsAndStarsOne() {
        waitForDescription("Versions")
        compose.onAllNodesWithContentDescription("Versions").onFirst().tap()

        waitForText("Arbeitsschutz kompakt 2024")
        waitForText("Arbeitsschutz kompakt 2023")
        compose.onAllNodesWithContentDescription("Add to favourites").onFirst().tap()
        waitForDescription("Remove from favourites")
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
