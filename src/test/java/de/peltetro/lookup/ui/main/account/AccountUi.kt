package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput

/** Drives the account screens of the running app by what they show. */
internal class AccountUi(private val compose: AndroidComposeTestRule<*, *>) {

    /** The text field labelled [label]; the one of an open dialog over its screen. */
    fun field(label: String): SemanticsNodeInteraction =
        compose.onAllNodes(hasSetTextAction() and hasText(label)).onLast()

    fun button(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasClickAction() and hasText(text)).onLast()

    fun type(label: String, text: String) = field(label).performTextInput(text)

    /** Clicks through the button's own action: a prompt at the screen's foot lies under the tab bar. */
    fun click(text: String) {
        button(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Clicks [text] in the open dialog. */
    fun clickInDialog(text: String) {
        compose.onNode(hasClickAction() and hasText(text) and hasAnyAncestor(isDialog()))
            .performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Clicks the one clickable element that shows neither text nor a description (an icon). */
    fun clickUnlabelled() {
        compose.onNode(hasClickAction() and SemanticsMatcher("unlabelled") {
            it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
                it.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty()
        }).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Waits (the server answers on other threads) until [text] is shown. */
    fun waitFor(text: String) = compose.waitUntil(TIMEOUT) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitUntilGone(text: String) = compose.waitUntil(TIMEOUT) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    /** Opens the Account tab, which shows the login screen (with [shown]) while nobody is logged in. */
    fun openAccountTab(shown: String = "Forgot password?") {
        compose.waitUntil(TIMEOUT) {
            compose.onAllNodes(hasContentDescription("Account")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Account").performClick()
        waitFor(shown)
    }

    fun logIn(email: String, password: String) {
        type("Email", email)
        type("Password", password)
        click("Log in")
    }

    private companion object {
        const val TIMEOUT = 15_000L
    }
}
