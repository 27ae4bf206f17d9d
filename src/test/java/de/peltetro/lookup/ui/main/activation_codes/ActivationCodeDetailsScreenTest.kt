package de.peltetro.lookup.ui.main.activation_codes

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.data.source.local.AppDatabase
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import entity.InstallationEntity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.LookUpServer

/**
 * A code's details show its status, reactivate it and deactivate it on the replacement
 * server, and remove the devices (sessions) it is used on. The device's codes are stored as the
 * server's diagnostic leaves them, in the app's own database.
 */
@RunWith(AndroidJUnit4::class)
class ActivationCodeDetailsScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String, present: Boolean = true) = waitFor(hasText(text), present)

    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** Stores [code] on this device with the diagnostic's [error], then opens its details. */
    private fun openDetails(code: String, password: String, isActivated: Boolean, error: String) {
        // after the library's first sync, which refreshes the device's codes from the server
        waitFor("Arbeitsschutz kompakt")
        val database = Room.databaseBuilder(compose.activity, AppDatabase::class.java, "lookup.db").build()
        runBlocking {
            database.installationsDao()
                .insertInstallations(InstallationEntity(code, password, isActivated, false, false, true, error))
        }
        database.close()
        compose.onNodeWithContentDescription("Activation").performClick()
        waitFor(code)
        compose.onNodeWithText(code).performClick()
    }

    @Test
    fun theDetailsReactivateAndDeactivateTheCode() {
        openDetails("ACTIVE-1", "secret1", isActivated = true, error = "pak.relogin")
        waitFor("Deactivated")
        compose.onNodeWithText("Reactivate").performClick()
        waitFor("Active")
        assertEquals(1, server.state.pakInstallations("ACTIVE-1").size)

        // once the reactivation has reloaded the devices
        waitFor(hasText("Deactivate") and isEnabled())
        compose.onNodeWithText("Deactivate").performClick()
        compose.onNodeWithText("Do you really want to deactivate the code ACTIVE-1?").assertExists()
        compose.onNodeWithText("Yes").performClick()
        waitFor("ACTIVE-1", present = false)
        assertEquals(0, server.state.pakInstallations("ACTIVE-1").size)
    }

    @Test
    fun aSessionIsRemovedFromTheCode() {
        openDetails("LIMIT-1", "secret2", isActivated = true, error = "pak.max.installation.limit")
        waitFor("Google Pixel 6")
        compose.onNodeWithText("Google Pixel 6").performClick()
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Do you really want to remove this device?").assertExists()
        compose.onNodeWithText("Yes").performClick()
        waitFor("Google Pixel 6", present = false)
        assertEquals(0, server.state.pakInstallations("LIMIT-1").size)
    }

    /** The server no longer knows the code: it leaves this device without asking the server. */
    @Test
    fun aCodeTheServerDoesNotKnowIsRemovedFromTheDevice() {
        openDetails("GONE-1", "secret", isActivated = false, error = "pak.not.found")
        waitFor("Not found")
        compose.onNodeWithText("Deactivate").performClick()
        waitFor("GONE-1", present = false)
    }

    companion object {
        private lateinit var server: LookUpServer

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
