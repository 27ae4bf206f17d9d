package de.peltetro.lookup.ui.reader.page_share

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.downloadVersion
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openLink
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.LookUpServer

/**
 * Page share from the reader (J39): the server's link for the page, a QR code that decodes to it,
 * and the link handed to the share sheet and the clipboard.
 */
// A phone's height, so the Copy button below the QR code is on the screen.
@Config(qualifiers = "w360dp-h760dp")
@RunWith(AndroidJUnit4::class)
class PageShareScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) = try {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        throw e
    }

    @Test
    fun aPageIsSharedByLinkAndQrCode() {
        downloadVersion(1, 12)
        openLink(compose, "https://lookup.example/#doc/12/2")
        waitForText("2 / 5")

        compose.onNodeWithContentDescription("Share page").performClick()
        waitForText("Page 2")
        val link = "${server.baseUrl}share#doc/12/2"
        compose.waitUntil(15_000) { pageShareViewModel().state.value?.qrCode != null }
        assertEquals(link, pageShareViewModel().state.value?.link)
        assertEquals(link, decode(pageShareViewModel().state.value!!.qrCode!!))

        compose.onNodeWithText("Share").performClick()
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(link, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.getStringExtra(Intent.EXTRA_TEXT))

        compose.onNodeWithText("Copy").performClick()
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip?.getItemAt(0)?.text?.toString())
    }

    /** The screen's view model, from the store the navigation graph keeps for its entries. */
    private fun pageShareViewModel(): PageShareViewModel =
        navViewModels(compose.activity).filterIsInstance<PageShareViewModel>().single()

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    companion object {
        /** The view models of the navigation graph's entries, from the store it keeps for them. */
        @Suppress("UNCHECKED_CAST", "RestrictedApi")
        fun navViewModels(activity: ComponentActivity): List<ViewModel> {
            val activityStore = activity.viewModelStore
            val navModel = activityStore.keys().mapNotNull { activityStore[it] }
                .first { it.javaClass.name == "androidx.navigation.NavControllerViewModel" }
            val stores = navModel.javaClass.getDeclaredField("viewModelStores")
                .apply { isAccessible = true }.get(navModel) as Map<String, ViewModelStore>
            return stores.values.flatMap { store -> store.keys().mapNotNull { store[it] } }
        }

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
