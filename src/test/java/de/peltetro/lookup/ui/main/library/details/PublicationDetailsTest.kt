package de.peltetro.lookup.ui.main.library.details

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import de.peltetro.lookup.back
import de.peltetro.lookup.tap
import de.peltetro.lookup.waitForText

/**
 * The details of a publication, opened from the library, show it with its buttons, and the
 * buttons open the versions list and the categories (J19).
 */
@RunWith(AndroidJUnit4::class)
class PublicationDetailsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theDetailsShowAPublicationAndItsButtonsAct() {
        compose.waitForText("Arbeitsschutz kompakt")
        compose.onNodeWithText("Arbeitsschutz kompakt").tap()

        compose.waitForText("Versions")
        compose.onNodeWithText("Content").assertExists()
        compose.onNodeWithText("Versions").tap()
        compose.waitForText("Arbeitsschutz kompakt 2023")

        compose.back()
        compose.waitForText("Categories")
        compose.onNodeWithText("Categories").tap()
        compose.waitForText("You have no categories yet.")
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
