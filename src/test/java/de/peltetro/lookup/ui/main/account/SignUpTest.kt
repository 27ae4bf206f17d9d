/*
 * Exercises the sign-up form opened from the Account tab's login screen. openSignUp waits for the
 * Confirm password field before typing, because both forms have Email and Password fields and the
 * text has to go into the sign-up form. The class shares one server, and the two tests use
 * different addresses: one the server does not know yet and one it already has.
 */
package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Sign-up from the login screen: a new reader is registered, told about the activation mail
 * and logs in; the form checks the confirmation, and the server refuses a known reader.
 */
@RunWith(AndroidJUnit4::class)
class SignUpTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val ui = AccountUi(compose)

    private fun openSignUp(email: String, password: String) {
        ui.openAccountTab()
        // This opens the form. The same label later names the form's submit button, which button()
        // finds as the last match.
        ui.click("Sign up")
        ui.waitFor("Confirm password")
        ui.type("Email", email)
        ui.type("Password", password)
    }

    @Test
    fun aNewReaderSignsUpAndLogsIn() {
        openSignUp("new@example.com", "new-pass")
        // Matches the password, so sign-up proceeds to the server.
        ui.type("Confirm password", "new-pass")
        ui.click("Sign up")
        ui.waitFor("We have sent you an email. Please follow the link in it to activate your account.")
        ui.click("OK")

        ui.waitFor("Forgot password?")
        ui.logIn("new@example.com", "new-pass")
        ui.waitFor("Log out")
    }

    @Test
    fun theFormChecksTheConfirmationAndTheServerRefusesAKnownReader() {
        openSignUp("alice@example.com", "alice-pass")
        ui.type("Confirm password", "abc")
        // Three characters keep the button disabled. Appending "defg" gives "abcdefg", seven
        // characters, and enables it, so enabling depends on the confirmation's length, not on
        // whether it matches.
        ui.button("Sign up").assertIsNotEnabled()
        ui.type("Confirm password", "defg")
        ui.button("Sign up").assertIsEnabled()
        ui.click("Sign up")
        // The mismatch is only reported after the tap, in a dialog.
        ui.waitFor("The passwords don't match.")
        ui.click("OK")

        // Cleared because typing would append to the seven characters already in the field.
        ui.field("Confirm password").performTextClearance()
        ui.type("Confirm password", "alice-pass")
        ui.click("Sign up")
        // The confirmation now matches, so this refusal comes from the server, which already knows
        // the address.
        ui.waitFor("An account with this email address already exists. Do you want to log in instead?")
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
