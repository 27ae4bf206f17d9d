/*
 * Runs the app's main activity under Robolectric against a local server that the class starts once
 * before its tests and stops after them. The first test opens a version of three pages through a
 * link and taps the print-shop entry. It then checks the formatted price and the VIEW intent that
 * the Order button starts. The second test opens a version without a print shop, closes the error
 * dialog with OK and checks that the Order button is still in the tree.
 */
package de.peltetro.lookup.ui.reader.printshop

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.InstallationRepository
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.downloadVersion
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openLink
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.LookUpServer
import de.peltetro.lookup.waitForText
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openVersion12At

/**
 * The print shop opened from the reader: the server's price in the device's locale and
 * currency, and its landing page opened from the Order button; a version without a print shop
 * shows the error, which OK closes.
 */
@RunWith(AndroidJUnit4::class)
class PrintShopScreenTest {

    /**
     * Launches MainActivity for each test and gives access to both its activity and its Compose
     * tree.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun thePrintShopShowsThePriceAndOpensTheLandingPage() {
        // The default locale is JVM-wide, so the old value is kept here and restored in finally;
        // otherwise the German locale would carry over into the tests that run later.
        val locale = Locale.getDefault()
        // The expected price text with its comma decimal depends on this locale being set before
        // the app formats the price.
        Locale.setDefault(Locale.GERMANY)
        try {
            // Version 32 belongs to a document of LIMIT-1, which another device holds until now.
            server.state.installations.first { it.id == 1L }.paks.clear()
            // Runs synchronously after the server-side clear, so the check sees installation 1
            // with no paks.
            runBlocking { AppGraph.get<InstallationRepository>().checkInstallation("LIMIT-1", "secret2") }
            downloadVersion(3, 32)
            openLink(compose, "https://lookup.example/#doc/32/1")
            // Waiting for the page counter makes sure the reader is up before the print-shop icon
            // is looked up.
            compose.waitForText("1 / 3", substring = true)

            compose.onNodeWithContentDescription("Print shop").performClick()
            compose.waitForText("Print price: EUR\u00A024,90", substring = true)
            compose.onNodeWithText("Order print").performClick()
            // Other activities (the notification permission) may have started before.
            var intent: Intent? = null
            // Polls for up to 10 s. Each pass drains the activities started so far:
            // nextStartedActivity returns null when none are left, which ends the sequence. Only
            // the first VIEW intent is kept, and any other intent read here is consumed.
            compose.waitUntil(10_000) {
                intent = generateSequence { shadowOf(compose.activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
                intent != null
            }
            // If no VIEW intent came, waitUntil has already thrown on timeout, so the null-safe
            // access only satisfies the nullable type.
            assertEquals("https://print.example.com/lookup?version=32", intent?.dataString)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun aVersionWithoutPrintShopShowsAnErrorThatOkCloses() {
        // Helper from ReaderScreenTest that opens version 12 in the reader at page 1.
        openVersion12At(compose, 1)

        compose.onNodeWithContentDescription("Print shop").performClick()
        compose.waitForText("OK", substring = true)
        compose.onNodeWithText("OK").performClick()
        // shown = false waits until no node with "OK" is left, so the dialog has actually closed
        // before the next assertion.
        compose.waitForText("OK", shown = false, substring = true)
        compose.onNodeWithText("Order print").assertExists()
    }

    companion object {
        /**
         * Set in startServer before any test runs; the first test reads its state directly.
         */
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
