package app.pdf.annotation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.SearchRepository
import app.reader.page.PdfViewModel
import app.reader.page.ToolState
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.waitForText
import de.peltetro.lookup.navViewModels
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import search.SearchScreenTest.Companion.search
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openVersion12At

/**
 * Search hits in the reader from the start against the replacement server: a hit opened from the
 * search screen shows its page with the hit's words marked by the page's own drawer, and the
 * reader's search bar moves to the next and the previous hit's page.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(AndroidJUnit4::class)
class WordHighlighterTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** The page at [index] (0-based) as its PDF view draws it, with the words it shows. */
    private fun drawnPage(index: Int): Pair<Bitmap, PdfViewModel> {
        lateinit var drawn: Pair<Bitmap, PdfViewModel>
        compose.runOnUiThread {
            val page = navViewModels(compose.activity).filterIsInstance<PdfViewModel>()
                .single { it.pageIndex == index && it.pdfView?.isAttachedToWindow == true }
            val view = page.pdfView!!
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            drawn = bitmap to page
        }
        return drawn
    }

    /** Whether the middle of [word]'s box on the drawn page is marked (not the white sheet). */
    private fun Pair<Bitmap, PdfViewModel>.isMarked(word: Int): Boolean {
        val words = (second.toolState as ToolState.Ready).words
        val box = second.viewport.matrix.toRectF(words[word].boxes.single())
        return first.getPixel(box.centerX().toInt(), box.centerY().toInt()) != Color.WHITE
    }

    @Test
    fun aHitOpensItsPageWithTheWordsMarkedAndTheBarStepsThroughTheHits() {
        openVersion12At(compose, 2)
        compose.onNodeWithContentDescription("Search").performClick()
        compose.waitForText("This document", substring = true)
        compose.search("Homeoffice")
        compose.waitForText("Page 3: 2 hits", substring = true)
        compose.onNode(hasText("Page 3: 2 hits", substring = true)).performClick()
        compose.waitForText("3 / 5", substring = true)

        // "Kapitel 2: Homeoffice / Bildschirm, Beleuchtung und Sitzhaltung sind im Homeoffice zu beachten."
        compose.waitUntil(15_000) { drawnPage(2).isMarked(2) }
        val page = drawnPage(2)
        assertEquals(listOf(false, false, true, false, true, false), listOf(0, 1, 2, 3, 9, 10).map { page.isMarked(it) })

        val hits = runBlocking { AppGraph.get<SearchRepository>().observeFilters().first()!!.searchResults }
        assertEquals(3, hits.first().pageNumber)
        compose.onNodeWithContentDescription("Next hit").performClick()
        compose.waitForText("${hits[1].pageNumber} / 5", substring = true)
        compose.onNodeWithContentDescription("Next hit").performClick()
        compose.waitForText("${hits[2].pageNumber} / 5", substring = true)
        compose.onNodeWithContentDescription("Previous hit").performClick()
        compose.waitForText("${hits[1].pageNumber} / 5", substring = true)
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
