/*
 * A single test opens version 12 at page 2 and triggers page share. It waits for the view model to
 * produce a link and a QR bitmap, then checks both against the expected link. It also checks the
 * link handed to the share chooser and to the clipboard. decode turns a QR bitmap back into text
 * with ZXing; the folder share test also uses it.
 */
package de.peltetro.lookup.ui.reader.page_share

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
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
import de.peltetro.lookup.navViewModels
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openVersion12At

/**
 * Page share from the reader: the server's link for the page, a QR code that decodes to it,
 * and the link handed to the share sheet and the clipboard.
 */
// A phone's height, so the Copy button below the QR code is on the screen.
@Config(qualifiers = "w360dp-h760dp")
@RunWith(AndroidJUnit4::class)
class PageShareScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aPageIsSharedByLinkAndQrCode() {
        openVersion12At(compose, 2)

        compose.onNodeWithContentDescription("Share page").performClick()
        compose.waitForText("Page 2")
        // The expected link uses the same "#doc/12/2" fragment form as the deep links that open
        // the reader.
        val link = "${server.baseUrl}share#doc/12/2"
        // The QR bitmap is produced after the link, so the test waits for it before reading
        // either.
        compose.waitUntil(15_000) { pageShareViewModel().state.value?.qrCode != null }
        assertEquals(link, pageShareViewModel().state.value?.link)
        assertEquals(link, decode(pageShareViewModel().state.value!!.qrCode!!))

        compose.onNodeWithText("Share").performClick()
        // Robolectric records the chooser intent that Share starts instead of showing it.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The one-argument getParcelableExtra is deprecated on newer Android APIs; the suppression
        // keeps this call.
        @Suppress("DEPRECATION")
        assertEquals(link, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.getStringExtra(Intent.EXTRA_TEXT))

        compose.onNodeWithText("Copy").performClick()
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip?.getItemAt(0)?.text?.toString())
    }

    /**
     * single() fails the test unless exactly one PageShareViewModel is alive in the navigation
     * graph.
     */
    private fun pageShareViewModel(): PageShareViewModel = navViewModels(compose.activity).filterIsInstance<PageShareViewModel>().single()

    companion object {
        /** The text a QR code bitmap holds. */
        fun decode(bitmap: Bitmap): String {
            // getPixels fills the array with ARGB values row by row, with the bitmap's width as
            // the row stride.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            // HybridBinarizer reduces the image to black and white. PURE_BARCODE tells ZXing the
            // image holds only the code, so it does not search for it. decode throws if no QR code
            // can be read.
            return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        }

        // startServer sets this before any test runs; the test reads it for the server's base URL.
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
