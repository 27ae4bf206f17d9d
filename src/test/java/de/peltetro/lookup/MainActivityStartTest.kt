/*
 * Checks the bottom tab bar through the tabs' content descriptions. Library starts selected.
 * Clicking each other tab in turn, then Library again, leaves only the clicked tab selected. The
 * server is started once for the class, before the rule launches MainActivity, so the app's first
 * requests already reach it.
 */
package de.peltetro.lookup

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The app starts through LookUpApplication and MainActivity against the replacement server and
 * shows the main screen with its bottom tabs, which switch between the tab destinations.
 */
@RunWith(AndroidJUnit4::class)
class MainActivityStartTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theMainScreenOpensOnTheLibraryAndTheTabsSwitch() {
        val tabs = listOf("Library", "News", "Activation", "Account", "Menu")
        compose.onNodeWithContentDescription("Library").assertIsSelected()
        tabs.drop(1).forEach { compose.onNodeWithContentDescription(it).assertIsNotSelected() }

        // Ending on Library checks the switch back to the start tab as well. With five tabs that
        // makes five clicks, each followed by one selected check and four not-selected checks.
        for (tab in tabs.drop(1) + "Library") {
            compose.onNodeWithContentDescription(tab).performClick()
            // Lets the navigation and recomposition that the click starts settle before the
            // selection is read.
            compose.waitForIdle()
            compose.onNodeWithContentDescription(tab).assertIsSelected()
            tabs.filter { it != tab }.forEach { compose.onNodeWithContentDescription(it).assertIsNotSelected() }
        }
    }

    /**
     * The server lives for the whole class. stop() also clears the base URL property and puts back
     * the proxy selector that start() replaced.
     */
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
