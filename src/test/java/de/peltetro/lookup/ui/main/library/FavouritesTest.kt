/*
 * Checks that a favourite survives the activity being rebuilt. The test waits for the first star
 * button after the sync, stars the first publication, recreates the activity through the rule's
 * scenario and looks for the filled star again. The tap and waitForDescription helpers come from
 * de.peltetro.lookup, and the local server runs once for the class.
 */
package de.peltetro.lookup.ui.main.library

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import de.peltetro.lookup.tap
import de.peltetro.lookup.waitForDescription

/**
 * A publication starred in the library tab is still shown as a favourite when the activity starts
 * again.
 */
@RunWith(AndroidJUnit4::class)
class FavouritesTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aStarredPublicationStaysAFavouriteAfterARestart() {
        compose.waitForDescription("Add to favourites")
        compose.onNodeWithText("Arbeitsschutz kompakt").assertExists()
        // Only the first card is starred, so afterwards the filled star belongs to that
        // publication.
        compose.onAllNodesWithContentDescription("Add to favourites").onFirst().tap()
        compose.waitForDescription("Remove from favourites")

        // recreate() destroys and rebuilds the activity, so the star can only come back from state
        // that outlives the old composition.
        compose.activityRule.scenario.recreate()
        // The Library tab is selected again before the check, so the check runs on the library
        // list.
        compose.onNodeWithContentDescription("Library").tap()
        compose.waitForDescription("Remove from favourites")
        compose.onNodeWithText("Arbeitsschutz kompakt").assertExists()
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
