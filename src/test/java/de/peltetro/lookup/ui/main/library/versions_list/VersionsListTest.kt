/*
 * Opens the versions list of the first publication card once its Versions button appears after the
 * sync. It waits for both the 2024 and 2023 versions and then stars the first listed version. The
 * local server runs once for the class.
 */
package de.peltetro.lookup.ui.main.library.versions_list

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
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
import de.peltetro.lookup.waitForText

/**
 * The versions list of a publication, opened from the library, shows both seeded versions and
 * stars one of them.
 */
@RunWith(AndroidJUnit4::class)
class VersionsListTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theVersionsListShowsBothVersionsAndStarsOne() {
        compose.waitForDescription("Versions")
        compose.onAllNodesWithContentDescription("Versions").onFirst().tap()

        compose.waitForText("Arbeitsschutz kompakt 2024")
        compose.waitForText("Arbeitsschutz kompakt 2023")
        // Only the first star is tapped; the description changing to "Remove from favourites"
        // shows that the UI took the change.
        compose.onAllNodesWithContentDescription("Add to favourites").onFirst().tap()
        compose.waitForDescription("Remove from favourites")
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
