package de.peltetro.lookup.ui.main.purchase

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.AccountRepository
import app.lookup.domain.AnnotationRepository
import app.lookup.domain.DocumentsRepository
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import result.Result
import server.LookUpServer
import server.PlayStore

/**
 * The purchase screen of a seeded version lists its products from the replacement server
 * with the store's prices and the terms; a verified reader's purchase goes to the store, which
 * never sells: the restore finds nothing, nothing is owned and the publication stays locked. An
 * unverified reader is told to verify first.
 */
@RunWith(AndroidJUnit4::class)
class PurchaseScreenTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Runs [block] off the main thread, whose looper runs meanwhile (the app answers on it), and waits for it. */
    private fun <T> offMain(block: suspend () -> T): T {
        val result = CompletableFuture.supplyAsync { runBlocking { block() } }
        compose.waitUntil(20_000) { compose.waitForIdle(); result.isDone }
        return result.get()
    }

    /** MainActivity opened straight on the route purchase/{version_id}, as the graph's own deep link. */
    private fun purchaseIntent(app: Application, versionId: Long) = Intent(app, MainActivity::class.java)
        .putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, "android-app://androidx.navigation/purchase/{version_id}".hashCode()))
        .putExtra(NavController.KEY_DEEP_LINK_EXTRAS, bundleOf("version_id" to versionId))

    private val prices = mapOf("de.peltetro.version31" to "9,99 €", "de.peltetro.document3" to "49,00 €")

    @Test
    fun productsAreListedAndBuyingEndsUnpaid() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val store = PlayStore.install(app, prices)
        assertTrue(offMain { AppGraph.get<AccountRepository>().login("alice@example.com", null, "alice-pass") } is Result.Success)
        ActivityScenario.launch<MainActivity>(purchaseIntent(app, 31)).use {
            waitFor("Gefahrstoffe 2022")
            compose.onNodeWithText("Gefahrstoffe Handbuch").assertExists()
            compose.onAllNodesWithText("By buying you accept the terms of sale and the privacy policy.").assertCountEquals(2)
            // the products carry the store's prices, and neither is owned
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Buy") and isEnabled()).fetchSemanticsNodes().size == 2 }
            compose.onNodeWithText("9,99 €").assertExists()
            compose.onNodeWithText("49,00 €").assertExists()

            compose.onAllNodesWithText("Buy")[0].performClick()
            compose.waitUntil(10_000) { compose.waitForIdle(); store.purchaseRequests.isNotEmpty() }
            assertEquals(listOf("de.peltetro.version31"), store.purchaseRequests)

            // restore: the store holds no purchase, so no receipt reaches the server and nothing is owned
            assertTrue(offMain { AppGraph.get<AnnotationRepository>().refreshNotes() } is Result.Success)
            assertEquals(emptyList<String>(), server.state.receipts)
            compose.onNodeWithText("Owned").assertDoesNotExist()

            // the library holds what the reader may read: the free document, not the version "bought"
            val documents = AppGraph.get<DocumentsRepository>()
            assertTrue(offMain { documents.syncAll() } is Result.Success)
            assertNotNull(offMain { documents.observeDocument(11).first() })
            assertNull(offMain { documents.observeDocument(31).first() })
        }
    }

    @Test
    fun anUnverifiedReaderIsToldToVerifyFirst() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val store = PlayStore.install(app, prices)
        ActivityScenario.launch<MainActivity>(purchaseIntent(app, 31)).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Buy") and isEnabled()).fetchSemanticsNodes().size == 2 }
            compose.onAllNodesWithText("Buy")[0].performClick()
            waitFor("Please log in with a verified account before buying.")
            compose.onNodeWithText("OK").performClick()
            assertEquals(emptyList<String>(), store.purchaseRequests)
        }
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
