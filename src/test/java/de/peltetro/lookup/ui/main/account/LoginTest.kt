/*
 * Covers the Account tab's login paths through AccountUi, checking the server's recorded state
 * where the screen does not show the outcome. One server serves the class, and the tests use
 * different readers, so the installation removed in one test leaves the others' data unchanged.
 * The reader test borrows ReaderScreenTest's download helper to put a publication on the device
 * after logging in.
 */
package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.tap
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.downloadVersion
import de.peltetro.lookup.waitForDescription
import de.peltetro.lookup.waitForText
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.LookUpServer

/**
 * E-mail login with the installation limit, and forgot password, from the Account tab
 * against the replacement server; after a login the first tap on a downloaded publication opens
 * the reader.
 */
@RunWith(AndroidJUnit4::class)
class LoginTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val ui = AccountUi(compose)

    @Test
    fun aSeededReaderLogsInAfterTheFormAndTheServerRefusedWrongInput() {
        ui.openAccountTab()
        ui.type("Password", "alice-pass")
        // With only a password filled in, the form keeps Log in disabled, so no request is sent.
        ui.button("Log in").assertIsNotEnabled()

        ui.type("Email", "alice@example.com")
        // performTextInput appends, so the field now holds the right password with "-wrong" after
        // it, which the server refuses.
        ui.type("Password", "-wrong")
        ui.click("Log in")
        ui.waitFor("Error")
        // Dismisses the error dialog. The wrong text is still in the field, hence the clearance
        // below.
        ui.click("OK")

        ui.field("Password").performTextClearance()
        ui.type("Password", "alice-pass")
        ui.click("Log in")
        ui.waitFor("Log out")
        ui.waitFor("alice@example.com")
    }

    @Test
    fun aReaderAtTheInstallationLimitRemovesOneAndLogsIn() {
        ui.openAccountTab()
        ui.logIn("bob@example.com", "bob-pass")
        // This reader is at the installation limit, so logging in lists the installations instead
        // of completing.
        ui.waitFor("Apple iPad Air")
        // Tapping a listed installation offers to remove it, confirmed with Yes in the dialog.
        ui.click("Apple iPad Air")
        ui.clickInDialog("Yes")
        ui.waitUntilGone("Apple iPad Air")
        // Closes the list. The form still holds its input, so Log in can be pressed again without
        // retyping.
        ui.click("Cancel")

        ui.click("Log in")
        ui.waitFor("Log out")
        // Read from the server, since after the login the screen no longer lists installations.
        val names = server.state.readerInstallations("bob@example.com").map { it.name }
        assertEquals(3, names.size)
        assertFalse("Apple iPad Air" in names)
    }

    @Test
    fun afterALoginTheFirstTapOnADownloadedPublicationOpensTheReader() {
        ui.openAccountTab()
        ui.logIn("alice@example.com", "alice-pass")
        ui.waitFor("Log out")
        // Uses the reader tests' download helper so that a publication is on the device before the
        // Library tab is opened.
        downloadVersion(1, 12)

        compose.onNodeWithContentDescription("Library").performClick()
        compose.waitForDescription("Arbeitsschutz kompakt")
        // tap() runs the click action instead of a touch, which could land on the tab bar.
        compose.onNodeWithContentDescription("Arbeitsschutz kompakt").tap()
        // Waiting for this text after a single tap shows that the first tap was enough.
        compose.waitForText("1 / 5")
    }

    @Test
    fun forgotPasswordSendsTheRequestAndConfirms() {
        ui.openAccountTab()
        ui.click("Forgot password?")
        ui.type("Email", "alice@example.com")
        ui.click("Send")
        ui.waitFor("We have sent you an email with a link to reset your password.")
        // The server records each reset request; exactly one entry for this address shows Send
        // reached it once.
        assertEquals(listOf("alice@example.com"), server.state.passwordResets)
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
