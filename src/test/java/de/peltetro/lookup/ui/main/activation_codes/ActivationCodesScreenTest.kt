/*
 * Drives the Activation tab of MainActivity against the LookUpServer that LocalServer starts once
 * for the class, then reads that server's state to count each code's installations. The helpers
 * fill the two text fields and press the activate button, and waitFor polls the semantics tree, so
 * each step waits for the UI result that the step before it triggers. The single test runs its
 * four codes in a fixed order, and each later step relies on the screen that the earlier ones
 * leave behind.
 */
package de.peltetro.lookup.ui.main.activation_codes

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.LookUpServer

/**
 * The Activation tab adds codes on the replacement server and lists them; a refused code
 * shows why, and a code at its installation limit gets a place by removing another device.
 */
@RunWith(AndroidJUnit4::class)
class ActivationCodesScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each use builds a fresh query. Requiring a click action as well as the
     * text means only a clickable node with "Activate code" matches.
     */
    private val activate get() = compose.onNode(hasClickAction() and hasText("Activate code"))

    /**
     * Polls for up to 10 seconds until at least one node has the text (present) or none has
     * (present = false). waitUntil fails the test on timeout.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun enter(code: String, password: String) {
        // Each field is found by its label together with a set-text action. Clearing it first
        // keeps the previous code's value out of the new input.
        for ((label, value) in listOf("Activation code" to code, "Password" to password)) {
            compose.onNode(hasSetTextAction() and hasText(label)).apply { performTextClearance(); performTextInput(value) }
        }
        activate.performClick()
    }

    private fun addedWithoutAccount(code: String) {
        // After an accepted code an account prompt appears; "Not now" skips it, and only then is
        // the code listed.
        waitFor("Not now")
        compose.onNodeWithText("Not now").performClick()
        waitFor(code)
    }

    @Test
    fun codesAreAddedRefusedAndFreedFromTheTab() {
        compose.onNodeWithContentDescription("Activation").performClick()
        // With both fields still empty, the button starts disabled.
        activate.assertIsNotEnabled()

        enter("NOPE-1", "x")
        waitFor("Not found")
        compose.onNodeWithText("OK").performClick()

        enter("ACTIVE-1", "secret1")
        addedWithoutAccount("ACTIVE-1")
        // The server now counts exactly one installation for the code.
        assertEquals(1, server.state.pakInstallations("ACTIVE-1").size)

        enter("BOUND-1", "secret3")
        waitFor("This activation code is already bound to the email account bob@example.com.")
        compose.onNodeWithText("OK").performClick()

        enter("LIMIT-1", "secret2")
        // LIMIT-1 is at its limit, so the devices holding it are listed; picking Google Pixel 6
        // and confirming with Yes frees its place.
        waitFor("Google Pixel 6")
        compose.onNodeWithText("Google Pixel 6").performClick()
        compose.onNodeWithText("Yes").performClick()
        waitFor("Google Pixel 6", present = false)
        // Cancel closes the device list, and pressing the button again adds the code into the
        // freed place.
        compose.onNodeWithText("Cancel").performClick()
        activate.performClick()
        addedWithoutAccount("LIMIT-1")
        val holders = server.state.pakInstallations("LIMIT-1")
        assertEquals(1, holders.size)
        assertFalse(holders.any { it.name == "Google Pixel 6" })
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
