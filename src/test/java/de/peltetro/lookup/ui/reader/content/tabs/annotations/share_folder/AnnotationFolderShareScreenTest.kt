package de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.AccountRepository
import app.lookup.domain.ItemRepository
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.reader.page_share.PageShareScreenTest.Companion.decode
import de.peltetro.lookup.navViewModels
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.LookUpServer
import de.peltetro.lookup.waitForText
import de.peltetro.lookup.showAppGraph

/**
 * Annotation folder share: a folder made and synced before the reader logs in, shared under a
 * name, gets its link from the server and a QR code that decodes to it; share and copy hand the
 * link on, and the folder opened again shows the server's link at once.
 */
// A phone's height, so the Copy button below the QR code is on the screen.
@Config(qualifiers = "w360dp-h760dp")
@RunWith(AndroidJUnit4::class)
class AnnotationFolderShareScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun shareViewModels() = navViewModels(compose.activity).filterIsInstance<AnnotationFolderShareViewModel>()

    /** The QR code of the open share screen, once it is drawn. */
    private fun qrCode(): String {
        compose.waitUntil(15_000) { shareViewModels().singleOrNull()?.state?.value?.qrCode != null }
        return decode(shareViewModels().single().state.value!!.qrCode!!)
    }

    @Test
    fun aFolderIsSharedByLinkAndQrCode() {
        // after the library's first sync
        compose.waitForText("Arbeitsschutz kompakt")
        val repository = AppGraph.get<ItemRepository>()
        val folder = runBlocking {
            repository.removeEntry("Pruefen")
            repository.syncAll()
            AppGraph.get<AccountRepository>().login("alice@example.com", null, "alice-pass")
            repository.observeCategories().first().single { it.name == "Pruefen" }
        }

        // Opened as the folder tree's share action opens it, in the app's graph.
        val navController = compose.showAppGraph()
        compose.runOnUiThread { navController.navigate(MainTab.annotationFoldersRoute(folder.id)) }
        compose.waitForText("Pruefen")
        compose.onNode(hasSetTextAction()).performTextInput("Arbeitsschutz")
        compose.onNodeWithText("Generate link").performClick()

        val link = "${server.baseUrl}share?agsu=${folder.id}"
        assertEquals(link, qrCode())
        assertEquals(link, shareViewModels().single().state.value?.link)
        compose.waitForText("Arbeitsschutz")

        compose.onNodeWithText("Share").performClick()
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals("Arbeitsschutz\n$link", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT))

        compose.onNodeWithText("Copy").performClick()
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip?.getItemAt(0)?.text?.toString())

        // Opened again, the shared folder shows the link the server keeps for it, with no form.
        compose.runOnUiThread { navController.popBackStack() }
        compose.waitUntil(10_000) { shareViewModels().isEmpty() }
        compose.runOnUiThread { navController.navigate(MainTab.annotationFoldersRoute(folder.id)) }
        assertEquals(link, qrCode())
        compose.onNodeWithText("Generate link").assertDoesNotExist()
    }

    companion object {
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
