package app.reader.page

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.espresso.Espresso
import app.lookup.domain.DataSyncService
import app.lookup.domain.ItemRepository
import app.model.Annotation2
import app.pdf.mapping.toRect
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Shadows.shadowOf
import de.peltetro.lookup.idleUntil
import de.peltetro.lookup.tap
import de.peltetro.lookup.waitForText
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openVersion12At

/**
 * Drawing on a reader page from the start against the replacement server: brush strokes
 * are drawn, undone and redone and the drawing is kept when the brush is left, in the colour
 * chosen in the brush's popup; a text box is written on the page, undone and redone, and kept
 * in the font colour chosen in its style popup when the text tool is left, and written again
 * after a tap on it; a saved drawing is selected by a tap, recoloured and moved.
 */
@RunWith(AndroidJUnit4::class)
// The server keeps what a test saves, so the brush test, which counts what is saved, runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class DrawingTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** The saved drawings and texts of version 12 on any of its pages. */
    private fun graphics() = runBlocking {
        (0..6).flatMap { AppGraph.get<ItemRepository>().observeGraphics(12, it).first() }
    }

    /** Waits until the saved drawings and texts are [count], letting the app's work run. */
    private fun waitForGraphics(count: Int) {
        val deadline = System.currentTimeMillis() + 15_000
        while (graphics().size != count) {
            check(System.currentTimeMillis() < deadline) { "Graphics still ${graphics()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
            Thread.sleep(100)
        }
    }

    /** Draws a horizontal stroke across the page at [y] (a fraction of its height). */
    private fun stroke(y: Float) {
        compose.onNodeWithTag("drawing_layer").performTouchInput {
            down(Offset(width * 0.2f, height * y))
            moveTo(Offset(width * 0.4f, height * y))
            moveTo(Offset(width * 0.6f, height * y))
            up()
        }
        compose.waitForIdle()
    }

    @Test
    fun brushStrokesAndATextBoxAreUndoneRedoneAndKept() {
        openVersion12At(compose, 4)

        compose.onNodeWithContentDescription("Draw").performClick()
        compose.onNodeWithContentDescription("Brush").performClick()
        val undo = compose.onNodeWithContentDescription("Undo")
        val redo = compose.onNodeWithContentDescription("Redo")
        undo.assertIsNotEnabled()

        // Two strokes, the second undone: leaving the brush keeps only the first.
        stroke(0.3f)
        stroke(0.6f)
        undo.assertIsEnabled().performClick()
        redo.assertIsEnabled()
        compose.onNodeWithText("Done").performClick()
        waitForGraphics(1)
        val first = graphics().single() as Annotation2.DrawingAnnotation
        assertEquals(1, first.path.operationsList.map { it.y }.distinct().size)

        // A stroke undone and redone is kept.
        compose.onNodeWithContentDescription("Brush").performClick()
        stroke(0.45f)
        undo.performClick()
        undo.assertIsNotEnabled()
        redo.performClick()
        redo.assertIsNotEnabled()
        undo.assertIsEnabled()
        compose.onNodeWithText("Done").performClick()
        waitForGraphics(2)
        val second = graphics().filterIsInstance<Annotation2.DrawingAnnotation>().single { it.uuid != first.uuid }
        assertTrue(second.path.operationsList.isNotEmpty())
        assertTrue(second.path.operationsList.first().y != first.path.operationsList.first().y)

        // A colour chosen in the brush's popup is the colour of what is drawn next.
        val red = 0xFFE53935.toInt()
        compose.onNodeWithContentDescription("Brush").performClick()
        compose.onNodeWithText("Colour").performClick()
        compose.onNodeWithContentDescription("#FFE53935").performClick()
        Espresso.pressBack()
        compose.waitUntil(10_000) {
            runBlocking { AppGraph.get<DataSyncService>().observeStatus().first().strokeSettings.color } == red
        }
        stroke(0.15f)
        compose.onNodeWithText("Done").performClick()
        waitForGraphics(3)
        val colored = graphics().filterIsInstance<Annotation2.DrawingAnnotation>().single { it.uuid != first.uuid && it.uuid != second.uuid }
        assertEquals(red, colored.color)

        // A tap with the text tool opens a text box there; leaving the tool keeps its text.
        compose.onNodeWithContentDescription("Text").performClick()
        val deadline = System.currentTimeMillis() + 15_000
        while (compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < deadline) { compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE) }
            compose.onRoot().performTouchInput { click(center) }
            repeat(5) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
                compose.waitForIdle()
            }
        }
        compose.onNode(hasSetTextAction()).performTextInput("Pruefen")
        // The box with its text is taken back and brought back.
        undo.performClick()
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        redo.assertIsEnabled().performClick()
        undo.assertIsEnabled()
        compose.onNode(hasSetTextAction()).assertTextEquals("Pruefen")
        // A font colour chosen in the text's style popup is kept with it.
        compose.onNodeWithText("Font colour").tap()
        compose.onNodeWithContentDescription("#FFE53935").performClick()
        Espresso.pressBack()
        compose.onNodeWithText("Done").performClick()
        waitForGraphics(4)
        val text = graphics().filterIsInstance<Annotation2.TextAnnotation>().single()
        assertEquals("Pruefen", text.text)
        assertEquals(red, text.style.fontColor)

        // A tap on the saved text opens it again, and its new text is kept in its place.
        compose.onRoot().performTouchInput { click(center + Offset(2f, 5f)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        compose.idleUntil { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextReplacement("Geprueft")
        compose.onNodeWithText("Done").performClick()
        compose.idleUntil { graphics().filterIsInstance<Annotation2.TextAnnotation>().single().text == "Geprueft" }
    }

    @Test
    fun savedDrawingTappedInTheAnnotationModeIsSelectedRecolouredAndMoved() {
        openVersion12At(compose, 4)
        compose.onNodeWithContentDescription("Draw").performClick()
        compose.onNodeWithContentDescription("Brush").performClick()
        val page = compose.onNodeWithTag("drawing_layer").fetchSemanticsNode().boundsInRoot
        val before = graphics().map { it.uuid }
        stroke(0.8f)
        compose.onNodeWithText("Done").performClick()
        waitForGraphics(before.size + 1)
        val drawn = graphics().single { it.uuid !in before } as Annotation2.DrawingAnnotation
        fun saved() = graphics().single { it.uuid == drawn.uuid } as Annotation2.DrawingAnnotation

        // A tap on the stroke selects it; the colour chosen in its popup is saved with it.
        compose.onRoot().performTouchInput { click(Offset(page.left + page.width * 0.4f, page.top + page.height * 0.8f)) }
        // The PDF view confirms a single tap once the double-tap time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        compose.waitForText("Colour")
        compose.onNodeWithContentDescription("Brush").assertDoesNotExist()
        compose.onNodeWithText("Colour").performClick()
        compose.onNodeWithContentDescription("#FFE53935").performClick()
        compose.idleUntil { saved().color == 0xFFE53935.toInt() }
        Espresso.pressBack()

        // Dragged by its line, it is kept where it was let go.
        val left = saved().toRect().left
        assertEquals("a recoloured drawing stays in place", drawn.toRect().left, left, 0.01f)
        compose.onRoot().performTouchInput {
            down(Offset(page.left + page.width * 0.3f, page.top + page.height * 0.8f))
            moveBy(Offset(20f, 0f))
            moveBy(Offset(20f, 0f))
            up()
        }
        compose.idleUntil { saved().toRect().left > left + 1f }
        compose.onNodeWithText("Done").performClick()
        compose.onNodeWithContentDescription("Brush").assertExists()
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
