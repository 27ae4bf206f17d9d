/*
 * Drives the account tab through AccountUi and checks the server's state where the screen alone
 * cannot show the effect. One server serves the whole class, and each test logs in a different
 * reader, so a removed installation or a changed password in one test does not meet the other.
 */
package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.LookUpServer

/**
 * The account screen with its installations and logout, and the password change
 * from its menu.
 */
@RunWith(AndroidJUnit4::class)
class AccountScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Built from the rule, so it acts on whichever activity the rule launches for each test.
     */
    private val ui = AccountUi(compose)

    @Test
    fun theAccountListsTheInstallationsRemovesOneAndLogsOut() {
        ui.openAccountTab()
        ui.logIn("carol@example.com", "carol-pass")
        ui.waitFor("Your devices")
        ui.waitFor("Lenovo Tab")

        // The first row is the other device, the second this one.
        compose.onAllNodes(hasClickAction() and hasText("Delete"))[0].performSemanticsAction(SemanticsActions.OnClick)
        // Confirms in the dialog that the row's Delete opened. clickInDialog keeps this button
        // apart from the Delete buttons of the rows behind it.
        ui.clickInDialog("Delete")
        ui.waitUntilGone("Lenovo Tab")
        // Two rows were listed and one was removed, so the server must hold one installation for
        // the reader.
        assertEquals(1, server.state.readerInstallations("carol@example.com").size)

        ui.click("Log out")
        // The login screen's link shows that the logout took effect.
        ui.waitFor("Forgot password?")
    }

    @Test
    fun thePasswordIsChangedAndTheNewOneLogsIn() {
        ui.openAccountTab()
        ui.logIn("alice@example.com", "alice-pass")
        ui.waitFor("Log out")
        // The screen's only clickable element without text or description opens the menu holding
        // Change password.
        ui.clickUnlabelled()
        ui.click("Change password")
        ui.type("Current password", "alice-pass")
        ui.type("New password", "alice-new")
        ui.type("Confirm new password", "alice-new")
        ui.click("Confirm")
        ui.waitFor("Your password has been changed.")
        ui.click("OK")

        // Logging out and back in with the new password shows the server stored it, not just that
        // the dialog appeared.
        ui.click("Log out")
        ui.waitFor("Forgot password?")
        ui.logIn("alice@example.com", "alice-new")
        ui.waitFor("Log out")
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
