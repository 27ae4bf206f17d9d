package app.reader.page

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import app.model.Annotation2
import androidx.compose.ui.test.performTextInput
import androidx.activity.compose.setContent
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import de.peltetro.lookup.Screen
import app.lookup.domain.DataSyncService
import panel.PanelScreen
import android.view.View
import android.view.ViewGroup
import com.github.barteksc.pdfviewer.PDFView
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.ItemRepository
import app.model.AnnotationType
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openLink
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.onNodeWithContentDescription
import de.peltetro.lookup.idleUntil
import de.peltetro.lookup.navViewModels
import org.robolectric.annotation.GraphicsMode
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import de.peltetro.lookup.showAppGraph
import de.peltetro.lookup.waitForText
import de.peltetro.lookup.ui.reader.ReaderScreenTest.Companion.openVersion12At

/**
 * Annotations on a reader page from the start against the replacement server: a word range
 * selected on a page becomes a highlight that stays after reopening, its type changes and it is
 * deleted, and a saved one is shared with its page; an annotation goes into a new folder,
 * which the annotation filter then keeps, both listing the default folder as "My annotations";
 * a web link, a note and a recorded sound are attached to an annotation, an empty note
 * refused, and all three are listed on the annotation's attachments screen, where the sound plays;
 * an image and a PDF are attached from the menu and listed, and the PDF opens; a note and a sound
 * show a marker each beside their words on the page, and the sound's marker plays the sound in the
 * reader's player bar.
 */
@RunWith(AndroidJUnit4::class)
class PageAnnotationsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.waitForIdle()
    }

    private fun pagePoint(x: Float, y: Float): Offset = pagePoint(compose, x, y)

    /**
     * Waits for [condition] on the stored annotations, letting the main looper run the app's work
     * between two looks.
     */
    private fun waitForAnnotations(page: Int, condition: (List<app.model.PlacedAnnotation>) -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition(annotations(page))) {
            check(System.currentTimeMillis() < deadline) { "Annotations still ${annotations(page)}" }
            idle(100)
            Thread.sleep(100)
        }
    }

    /** The annotations of version 12 on page [page] (0-based). */
    private fun annotations(page: Int) = runBlocking {
        AppGraph.get<ItemRepository>().observeItems(12, page).first()
    }

    private val page get() = compose.onRoot()

    /**
     * Taps the annotation at [point] until its menu shows: a tap selects it once the page has
     * loaded it, while a tap on it still selected first leaves it.
     */
    private fun openMenu(point: Offset) {
        // A dialog still closing is a second root; the taps go to the page once it has gone.
        compose.waitUntil(10_000) { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }
        val noMenu = { compose.onAllNodes(hasText("Note")).fetchSemanticsNodes().isEmpty() }
        val deadline = System.currentTimeMillis() + 30_000
        while (noMenu()) {
            check(System.currentTimeMillis() < deadline) { "No menu for the annotation " + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE) }
            page.performTouchInput { click(point) }
            repeat(10) { if (noMenu()) { idle(150); Thread.sleep(50) } }
        }
    }

    @Test
    fun aSelectedWordRangeBecomesAHighlightThatStaysChangesAndGoes() {
        openVersion12At(compose, 1)

        // The first line, "Arbeitsschutz kompakt 2024", stands 50 points from the left with its
        // words' boxes from 50.4 to 62.4 points from the top; "kompakt" spans 134 to 176.
        val kompakt = pagePoint(150f, 56f)
        selectWord(compose, kompakt, "Mark")

        // The right handle, under the end of "kompakt", is dragged onto "2024".
        val handle = pagePoint(176f, 62.4f)
        val target = pagePoint(195f, 56f)
        page.performTouchInput {
            down(handle + Offset(0f, 3f))
            moveTo(target)
            up()
        }
        compose.waitForIdle()
        compose.onNodeWithText("Mark").performClick()
        compose.onNodeWithText("Yellow").performClick()
        // The menu offers delete once the selection is an annotation.
        compose.waitForText("Delete")
        val created = annotations(0).single()
        assertEquals(AnnotationType.Highlight.Yellow, created.type)
        assertEquals("kompakt 2024", created.place.text)

        // Leaving and reopening the reader: a tap on the highlight selects it again.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("1 / 5")).fetchSemanticsNodes().isEmpty() }
        openLink(compose, "https://lookup.example/#doc/12/1")
        compose.waitForText("1 / 5")

        // A new range that shares a word with the highlight is refused with a message, and a tap
        // beside the text leaves the selection.
        selectWord(compose, kompakt, "Mark")
        compose.onNodeWithText("Mark").performClick()
        compose.onNodeWithText("Yellow").performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "An annotation can't be placed here." }
        assertEquals(listOf(created.uuid), annotations(0).map { it.uuid })
        page.performTouchInput { click(pagePoint(300f, 400f)) }
        idle(400)
        compose.onNodeWithText("Mark").assertDoesNotExist()
        val marked = pagePoint(190f, 56f)
        page.performTouchInput { click(marked) }
        idle(400)
        compose.waitForText("Delete")

        compose.onNodeWithText("Mark").performClick()
        compose.onNodeWithText("Underline").performClick()
        waitForAnnotations(0) { it.singleOrNull()?.type == AnnotationType.Underline }

        compose.onNodeWithText("Delete").performClick()
        waitForAnnotations(0) { it.isEmpty() }
        compose.onNodeWithText("Mark").assertDoesNotExist()
    }

    @Test
    fun anAnnotationGoesIntoANewFolderThatTheFilterKeeps() {
        openVersion12At(compose, 2)

        // "Kapitel 1: Gefaehrdungsbeurteilung": "Kapitel" spans 50 to 92 points.
        val kapitel = pagePoint(60f, 56f)
        selectWord(compose, kapitel, "Folder")
        compose.onNodeWithText("Folder").performClick()
        compose.waitForText("New folder")
        compose.onNodeWithText("My annotations").assertExists()
        compose.onNodeWithText("New folder").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Pruefen")
        compose.onAllNodes(hasText("OK")).onLast().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Pruefen")
        compose.onNodeWithText("Pruefen").performClick()
        compose.onNodeWithText("OK").performClick()
        waitForAnnotations(1) { it.singleOrNull()?.folderNames == listOf("Pruefen") }

        // The annotation filter lists the folder; choosing it keeps only that folder.
        compose.runOnUiThread {
            compose.activity.setContent { PanelScreen.Screen(navController = rememberNavController()) }
        }
        compose.waitForText("Pruefen")
        compose.onNodeWithText("My annotations").assertExists()
        compose.onNodeWithText("Pruefen").performClick()
        compose.waitUntil(10_000) {
            runBlocking { AppGraph.get<DataSyncService>().observeItems().first().folders } == listOf("Pruefen")
        }
    }

    @Test
    fun aWebLinkANoteAndASoundAreAttachedAndAnEmptyNoteIsRefused() {
        openVersion12At(compose, 3)

        // "Kapitel 2: Homeoffice": "Kapitel" spans 50 to 92 points.
        val kapitel = pagePoint(60f, 56f)
        selectWord(compose, kapitel, "Link")
        compose.onNodeWithText("Link").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("https://example.org/homeoffice")
        compose.onNodeWithText("OK").performClick()
        waitForAnnotations(2) { it.isNotEmpty() }

        // The saved annotation is shared with the page the reader sees.
        openMenu(kapitel)
        compose.onNodeWithText("Share").performClick()
        var chooser: Intent? = null
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            chooser = generateSequence { shadowOf(compose.activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        @Suppress("DEPRECATION")
        assertEquals("Arbeitsschutz kompakt 2024, 3", chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)?.lines()?.first())

        openMenu(kapitel)
        compose.onNodeWithText("Note").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("OK").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("Bis Mai pruefen")
        compose.onNodeWithText("OK").assertIsEnabled().performClick()

        // A sound is recorded from the menu; Robolectric's recorder writes no file, so the test
        // puts there what the microphone would have given.
        openMenu(kapitel)
        compose.onNodeWithText("Audio").performClick()
        compose.waitForText("Record sound")
        compose.onNodeWithText("Record").performClick()
        compose.onNodeWithText("Stop").performClick()
        File(compose.activity.cacheDir, "audio.mp3").writeBytes(ByteArray(64))
        compose.onNodeWithText("OK").assertIsEnabled().performClick()
        // A second sound comes from the same recording file.
        openMenu(kapitel)
        compose.onNodeWithText("Audio").performClick()
        compose.waitForText("Record sound")
        compose.onNodeWithText("Record").performClick()
        compose.onNodeWithText("Stop").performClick()
        File(compose.activity.cacheDir, "audio.mp3").writeBytes(ByteArray(32))
        compose.onNodeWithText("OK").assertIsEnabled().performClick()

        val uuid = annotations(2).single().uuid
        val attachments = waitForAttachments(uuid) { it.size == 4 }
        assertEquals("Bis Mai pruefen", attachments.filterIsInstance<Annotation2.Note>().single().text)
        assertEquals("https://example.org/homeoffice", attachments.filterIsInstance<Annotation2.Weblink>().single().uri.toString())
        assertEquals(listOf(32L, 64L), attachments.filterIsInstance<Annotation2.Audio>().map { it.size }.sorted())

        // The annotation's attachments screen, opened by its route in the app's graph, lists them.
        openAttachments(uuid)
        compose.waitForText("Bis Mai pruefen")
        compose.waitForText("https://example.org/homeoffice")
        compose.waitForText("Sounds (2)")

        // A tap on the sound opens its player, which plays it.
        val sound = Uri.fromFile(File(attachments.filterIsInstance<Annotation2.Audio>().single { it.size == 64L }.path))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(compose.activity, sound), ShadowMediaPlayer.MediaInfo(3000, 0))
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        compose.onNodeWithText("64 B").performClick()
        compose.waitForText("Play sound")
        idle(100)
        compose.onNodeWithText("Play").performClick()
        compose.waitForText("Stop")
        assertTrue(player!!.isReallyPlaying)
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.onAllNodes(hasText("0:01 / 0:03")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aNoteAndASoundShowMarkersAndTheSoundPlaysFromItsMarker() {
        openVersion12At(compose, 5)

        // "Anhang / Muster einer Unterweisung und Checkliste Homeoffice.": a note on "Anhang"
        // (word 0), a sound on "Homeoffice." (word 6).
        val repository = AppGraph.get<ItemRepository>()
        val file = File(compose.activity.cacheDir, "audio.mp3").apply { writeBytes(ByteArray(16)) }
        val sound = runBlocking {
            repository.findEntry(repository.addItem(12, 4, 4, 0, 0, AnnotationType.default(), "Anhang").uuid, "Nachlesen")
            repository.importFile(repository.addItem(12, 4, 4, 6, 6, AnnotationType.default(), "Homeoffice.").uuid, Uri.fromFile(file))
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(compose.activity, Uri.fromFile(File(sound.path))), ShadowMediaPlayer.MediaInfo(3000, 0))
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }

        // The page as drawn, and the middles of its markers in its view: the note's 17 dp before
        // its word, the sound's 17 dp after its word.
        lateinit var bitmap: Bitmap
        var markers = emptyList<Offset>()
        var origin = Offset.Zero
        val drawn = {
            compose.runOnUiThread {
                val page = navViewModels(compose.activity).filterIsInstance<PdfViewModel>()
                    .single { it.pageIndex == 4 && it.pdfView?.isAttachedToWindow == true }
                val view = page.pdfView!!
                origin = IntArray(2).also { view.getLocationInWindow(it) }.let { Offset(it[0].toFloat(), it[1].toFloat()) }
                bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val words = (page.toolState as? ToolState.Ready)?.words.orEmpty()
                if (words.size > 6) {
                    val note = page.viewport.matrix.toRectF(words[0].boxes.single())
                    val sound = page.viewport.matrix.toRectF(words[6].boxes.single())
                    val gap = 17 * view.resources.displayMetrics.density
                    markers = listOf(Offset(note.left - gap, note.centerY()), Offset(sound.right + gap, sound.centerY()))
                }
            }
            markers.isNotEmpty() && markers.all { bitmap.getPixel(it.x.toInt(), it.y.toInt()) != Color.WHITE }
        }
        compose.idleUntil { drawn() }

        // A tap on the sound's marker plays it in the player bar; pause, stop and close act.
        page.performTouchInput { click(origin + markers[1]) }
        idle(400)
        compose.waitForText("Pause")
        assertTrue(player!!.isReallyPlaying)
        compose.onNodeWithText("Pause").performClick()
        compose.waitForText("Play")
        assertFalse(player!!.isReallyPlaying)
        compose.onNodeWithText("Play").performClick()
        idle(1500)
        compose.waitForText("0:01 / 0:03")
        compose.onNodeWithText("Stop").performClick()
        compose.waitForText("0:00 / 0:03")
        assertFalse(player!!.isReallyPlaying)
        compose.onNodeWithContentDescription("Close").performClick()
        compose.waitForText("Stop", shown = false)
    }

    /**
     * Opens the attachments screen of the annotation [uuid] of version 12 by its route in the app's
     * graph; answers its navigation controller.
     */
    private fun openAttachments(uuid: String): NavHostController {
        val navController = compose.showAppGraph()
        compose.runOnUiThread { navController.navigate(Screen.attachmentsRoute(1, 12, uuid)) }
        return navController
    }

    /**
     * Answers the content picker the app started with the file [file], as the device's picker
     * would; other requests (the library's notification permission) are passed over.
     */
    private fun pick(file: File) {
        var request: ShadowActivity.IntentForResult? = null
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            request = shadowOf(compose.activity).nextStartedActivityForResult
            request?.intent?.action == Intent.ACTION_GET_CONTENT
        }
        compose.runOnUiThread {
            shadowOf(compose.activity).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForIdle()
    }

    /** The attachments of the annotation [uuid], once [condition] holds for them. */
    private fun waitForAttachments(uuid: String, condition: (List<Annotation2>) -> Boolean): List<Annotation2> {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            val attachments = runBlocking { AppGraph.get<ItemRepository>().observeRecordsByName(uuid).first() }
            if (condition(attachments)) return attachments
            check(System.currentTimeMillis() < deadline) { "Attachments still $attachments" }
            idle(100)
            Thread.sleep(100)
        }
    }

    @Test
    fun anImageAndAPdfAreAttachedFromTheMenuListedAndThePdfOpens() {
        openVersion12At(compose, 4)

        // "Kapitel 3: Erste Hilfe": "Kapitel" spans 50 to 92 points.
        val kapitel = pagePoint(60f, 56f)
        page.performTouchInput { down(kapitel) }
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            compose.onAllNodes(hasText("Image")).fetchSemanticsNodes().isNotEmpty()
        }
        page.performTouchInput { up() }

        // The image comes from the sheet's gallery, the PDF from the picker the menu opens.
        compose.onNodeWithText("Image").performClick()
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Gallery").assertIsDisplayed() }.isSuccess }
        compose.onNodeWithText("Gallery").performClick()
        val image = File(compose.activity.cacheDir, "bild.jpg").apply { writeBytes(ByteArray(32) { 7 }) }
        pick(image)
        val uuid = annotations(3).single().uuid
        waitForAttachments(uuid) { list -> list.any { it is Annotation2.Image } }

        openMenu(kapitel)
        compose.onNodeWithText("PDF").performClick()
        val pdf = File(compose.activity.cacheDir, "Checkliste.pdf").apply { writeText("%PDF-1.4 Checkliste") }
        pick(pdf)
        val attached = waitForAttachments(uuid) { list -> list.any { it is Annotation2.Pdf } }
        val stored = attached.filterIsInstance<Annotation2.Pdf>().single()
        assertEquals("Checkliste.pdf", stored.name)

        // Both are listed on the attachments screen; the PDF opens at the PDF route.
        val navController = openAttachments(uuid)
        compose.waitForText("Pictures (1)")
        compose.waitForText("PDF files (1)")
        compose.onNodeWithText("Checkliste.pdf").performClick()
        compose.waitUntil(10_000) { navController.currentDestination?.route == "pdf?title={title},uri={uri}" }
        val opened = File(Uri.parse(navController.currentBackStackEntry!!.arguments!!.getString("uri")).path!!)
        assertEquals("%PDF-1.4 Checkliste", opened.readText())
    }

    companion object {
        /**
         * Where a point of the shown page (in points from its top left corner) stands in the window:
         * the page view centres the page, fitted by its pixel size at zoom 1 (595 points wide).
         */
        fun pagePoint(compose: AndroidComposeTestRule<*, MainActivity>, x: Float, y: Float): Offset {
            var point = Offset.Zero
            compose.runOnUiThread {
                val views = ArrayDeque<View>(listOf(compose.activity.window.decorView))
                val shown = generateSequence { views.removeFirstOrNull() }.onEach { view ->
                    if (view is ViewGroup) (0 until view.childCount).forEach { views.add(view.getChildAt(it)) }
                }.filterIsInstance<PDFView>().first { view ->
                    IntArray(2).also { view.getLocationInWindow(it) }[0] in 0 until view.rootView.width
                }
                val location = IntArray(2).also { shown.getLocationInWindow(it) }
                val size = shown.getPageSize(0)
                val scale = size.width / 595f
                point = Offset(
                    location[0] + (shown.width - size.width) / 2 + x * scale,
                    location[1] + (shown.height - size.height) / 2 + y * scale
                )
            }
            return point
        }

        /**
         * Long-presses the word at [point] of the shown page until the selection menu offers
         * [menuText], then lifts the finger.
         */
        fun selectWord(compose: AndroidComposeTestRule<*, MainActivity>, point: Offset, menuText: String) {
            compose.onRoot().performTouchInput { down(point) }
            // The page view's long press comes when the main looper's clock reaches the touch's
            // time plus the long-press time.
            compose.waitUntil(15_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                compose.onAllNodes(hasText(menuText)).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onRoot().performTouchInput { up() }
        }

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
