/*
 * Drives the menu tab of the running app against a local server started once per class. open taps
 * the Menu icon and then each given entry, waiting for each to appear. back sends a system back
 * press. applyAppLocale applies the app locale to the Robolectric configuration, because
 * Robolectric does not do this by itself. The tests check each screen, server-loaded legal text,
 * switching the language both ways, a dark theme that survives recreation, and a rate-us prompt
 * dismissed once.
 */
package menu

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.core.DataStore
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.AccountRepository
import app.lookup.model.AppState
import app.lookup.model.RateUsState
import app.settings.GaState
import app.settings.ThemeMode
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.tap
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import result.Result

/**
 * The menu tab and its screens from the start, against the replacement server: legal texts,
 * language, theme, about and the rate-us prompt.
 */
@RunWith(AndroidJUnit4::class)
class MenuScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * With no entries this only opens the menu tab. The first wait is 10 s because the app may
     * still be starting; each entry gets 5 s because the screen before it may still be loading.
     */
    private fun open(vararg entries: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Menu")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Menu").performClick()
        entries.forEach {
            compose.waitUntil(5_000) { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(it).performClick()
        }
        compose.waitForIdle()
    }

    private fun back() {
        // Back goes through the activity's dispatcher on the main thread, so handlers registered
        // by the screens run as they would for a real back press.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    @Test
    fun eachEntryOpensItsScreen() {
        open()
        // Pairs each menu entry with a text expected on its screen. After back, "Support" shows
        // that the menu itself is visible again.
        for ((entry, shown) in listOf("Language" to "English", "Theme" to "Dark", "Legal" to "Imprint", "About" to "LookUp")) {
            open(entry)
            compose.waitUntil(5_000) { compose.onAllNodes(hasText(shown)).fetchSemanticsNodes().isNotEmpty() }
            back()
            compose.onNodeWithText("Support").assertExists()
        }
    }

    @Test
    fun aLegalTextComesFromTheServer() {
        open("Legal", "Imprint")
        // The legal text arrives from the server, hence the longer wait for a substring of it.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Peltetro Verlag", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Android applies the app locale to the configuration and recreates the activity; Robolectric does neither. */
    private fun applyAppLocale() {
        // The "+" prefix merges the app's language tags into the current qualifiers instead of
        // replacing them, for example "+de" after German is chosen.
        RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags())
        compose.activityRule.scenario.recreate()
    }

    @Test
    fun choosingALanguageSetsTheAppLocaleAndShowsTheAppInIt() {
        open("Language", "Deutsch")
        // Choosing Deutsch must store "de" as the application locale before the screen is
        // recreated.
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        applyAppLocale()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Sprache")).fetchSemanticsNodes().isNotEmpty() }
        back()
        compose.onNodeWithText("Hilfe").assertExists()
        // After the switch, the labels of the Account tab and of its password-reset dialog must
        // also be German.
        compose.onNodeWithContentDescription("Konto").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Passwort vergessen?")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Passwort vergessen?").tap()
        compose.onNodeWithText("Passwort zurücksetzen").assertExists()
        compose.onNodeWithText("Abbrechen").tap()

        // The way back goes through the German labels, ending with the same locale step for
        // English.
        compose.onNodeWithContentDescription("Menü").performClick()
        compose.onNodeWithText("Sprache").performClick()
        compose.onNodeWithText("English").performClick()
        applyAppLocale()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Language")).fetchSemanticsNodes().isNotEmpty() }
        back()
        compose.onNodeWithText("Support").assertExists()
        compose.onNodeWithContentDescription("Account").assertExists()
    }

    @Test
    fun darkThemeSetsTheNightModeAndStaysAfterARestart() {
        open("Theme", "Dark")
        // waitForIdle inside the condition lets pending work run between checks, because the night
        // mode is applied some time after the tap.
        compose.waitUntil(10_000) { compose.waitForIdle(); AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }

        // The choice must be stored in the preferences DataStore, not only applied to
        // AppCompatDelegate.
        assertEquals(ThemeMode.DARK, runBlocking { AppGraph.get<DataStore<GaState>>().data.first().themeMode })
        // Resetting the process-wide mode and recreating means MODE_NIGHT_YES can only come back
        // if the app reapplies the stored theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        compose.activityRule.scenario.recreate()
        compose.waitUntil(10_000) { compose.waitForIdle(); AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
    }

    @Test
    fun aboutShowsTheVersionAndTheRateUsPromptComesOnce() {
        val appState = AppGraph.get<DataStore<AppState>>()
        runBlocking {
            // as the e-mail login does: the password goes third
            assertTrue(AppGraph.get<AccountRepository>().login("alice@example.com", null, "alice-pass") is Result.Success)
            // The counters are written before the menu opens; with these values the test expects
            // the prompt to appear.
            appState.updateData { it.copy(rateUsState = RateUsState(appLaunches = 20, annotationsCreated = 3)) }
        }
        open()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Do you like LookUp?")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Not now").performClick()
        // Waits until dismissal has been persisted as shown; the last assertion relies on this
        // flag.
        compose.waitUntil(15_000) { runBlocking { appState.data.first().rateUsState.shown } }

        open("About")
        compose.onNodeWithText("Version 1.0").assertExists()
        back()
        // After About and back, the prompt must not show again, because the shown flag is set.
        compose.onNodeWithText("Do you like LookUp?").assertDoesNotExist()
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
