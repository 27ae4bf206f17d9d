package de.peltetro.lookup.ui.main.library

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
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
 * A publication starred in the library tab is still shown as a favourite when the activity starts
 * again (J16).
 */
@RunWith(AndroidJUnit4::class)
class FavouritesTest {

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

    private fun waitForDescription(description: String) = waitUntil {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aStarredPublicationStaysAFavouriteAfterARestart() {
        waitForDescription("Add to favourites")
        compose.onNodeWithText("Arbeitsschutz kompakt").assertExists()
        compose.onAllNodesWithContentDescription("Add to favourites").onFirst().tap()
        waitForDescription("Remove from favourites")

        compose.activityRule.scenario.recreate()
        compose.onNodeWithContentDescription("Library").tap()
        waitForDescription("Remove from favourites")
        compose.onNodeWithText("Arbeitsschutz kompakt").assertExists()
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
