/*
 * Walks personal categories through the menu: creating, renaming and deleting them. It then
 * reaches a publication's category screen and the category list by driving the NavController that
 * showAppGraph returns, rather than tapping through the details. After the activity is recreated,
 * the library's category filter must still find the filing, so it has to be stored outside the
 * activity. The create helper serves both categories and first checks that a blank title keeps
 * Create disabled.
 */
package de.peltetro.lookup.ui.main.menu.categories

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.main.library.LibraryScreenTest
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.LookUpServer
import de.peltetro.lookup.back
import de.peltetro.lookup.tap
import de.peltetro.lookup.waitForText
import de.peltetro.lookup.showAppGraph

/**
 * Personal categories from the start: created, renamed and deleted from the menu, an empty
 * title refused, a publication filed under one from its categories, then shown in the category's
 * list and by the library's category filter, all still there after the activity is recreated.
 */
@RunWith(AndroidJUnit4::class)
class CategoriesTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Fills in the create screen; a blank title cannot be created. */
    private fun create(title: String) {
        compose.waitForText("Category name")
        compose.onNodeWithText("Create").assertIsNotEnabled()
        // Three spaces still leave Create disabled, so whitespace alone counts as blank. The
        // replacement that follows sets the real title instead of appending to the spaces.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("Create").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement(title)
        compose.onNodeWithText("Create").tap()
        // Create closes the input screen, and the new title then shows in the list.
        compose.waitForText("Category name", shown = false)
        compose.waitForText(title)
    }

    @Test
    fun categoriesAreKeptAndFileThePublications() {
        // Document 6 has no categories, so it is the publication expected to vanish under the
        // Schutz filter.
        server.state.documents += LibraryScreenTest.document(6, "Zoonosen im Labor", orderliness = 6)
        compose.waitForText("Zoonosen im Labor")
        compose.onNodeWithContentDescription("Menu").tap()
        compose.onNodeWithText("Categories").tap()
        compose.waitForText("You have no categories yet.")
        compose.onNodeWithText("Create").tap()
        create("Arbeit")
        // Once a category exists, Create is reached through a node with that content description
        // rather than the empty-state button.
        compose.onNodeWithContentDescription("Create").tap()
        create("Temp")

        // The node described by the category's title opens its actions, such as Rename category
        // and Delete.
        compose.onNodeWithContentDescription("Arbeit").tap()
        compose.onNodeWithText("Rename category").tap()
        compose.onNode(hasSetTextAction()).performTextReplacement(" ")
        // A single space disables OK, just as on the create screen.
        compose.onNodeWithText("OK").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("Schutz")
        compose.onNodeWithText("OK").assertIsEnabled().tap()
        compose.waitForText("Arbeit", shown = false)
        compose.onNodeWithText("Schutz").assertExists()
        compose.onNodeWithContentDescription("Temp").tap()
        compose.onNodeWithText("Delete").tap()
        compose.waitForText("Temp", shown = false)

        // The publication's categories, opened as its details would, in the app's graph.
        val navController = compose.showAppGraph()
        // navigate has to run on the UI thread; the route ends with publication id 1.
        compose.runOnUiThread { navController.navigate("library/details/categories/1") }
        compose.waitForText("Schutz")
        compose.onNodeWithText("Schutz").tap()
        // Waits up to TIMEOUT for the toggle to switch on. assertIsOn throws while it is off, and
        // runCatching turns that into another poll.
        compose.waitUntil(TIMEOUT) { runCatching { compose.onNode(isToggleable()).assertIsOn() }.isSuccess }
        compose.runOnUiThread { navController.navigate("menu/categories") }
        compose.waitForText("Schutz")
        compose.onNodeWithText("Schutz").tap()
        // Schutz's list shows only the publication filed under it.
        compose.waitForText("Arbeitsschutz kompakt")
        compose.onNodeWithText("Zoonosen im Labor").assertDoesNotExist()

        compose.activityRule.scenario.recreate()
        compose.waitForText("Zoonosen im Labor")
        compose.onNodeWithContentDescription("Filter by category").tap()
        compose.waitForText("Personal categories")
        compose.onNodeWithText("Personal categories").tap()
        compose.waitForText("Schutz")
        compose.onNodeWithText("Schutz").tap()
        compose.back()
        // With Schutz chosen, the library keeps only the publications filed under it.
        compose.waitForText("Zoonosen im Labor", shown = false)
        compose.onNodeWithText("Arbeitsschutz kompakt").assertExists()
    }

    companion object {
        /**
         * Milliseconds; used by the toggle wait.
         */
        const val TIMEOUT = 20_000L
        lateinit var server: LookUpServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
