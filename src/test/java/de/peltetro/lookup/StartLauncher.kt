/*
 * Runs as a single Robolectric test with the server already up. It launches MainActivity, walks
 * the first screen's semantics tree into a list of lines, draws the window's decor view into a
 * bitmap and writes both to files before printing a summary. NATIVE graphics mode lets Canvas
 * drawing produce real pixels under Robolectric, so the picture shows the screen.
 */
package de.peltetro.lookup

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (tools/start.sh): starts the replacement server, then LookUpApplication and
 * MainActivity in Robolectric against it, and writes what the first screen shows to
 * target/start/: its texts (screen.txt) and a picture of it (screen.png).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartLauncher {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Lets the first composition and any pending work settle before the screen is read.
        compose.waitForIdle()
        // The path is relative to the working directory; mkdirs does nothing when the folder
        // already exists.
        val out = File("target/start").apply { mkdirs() }

        val texts = mutableListOf<String>()
        collect(compose.onRoot().fetchSemanticsNode(), texts)
        // One entry per line with a trailing newline, so a screen without texts writes a single
        // newline.
        File(out, "screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))

        val view = compose.activity.window.decorView
        // Sized to the decor view as laid out. A zero width or height would make createBitmap
        // throw.
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing runs on the UI thread, where views are meant to be touched.
        compose.runOnUiThread { view.draw(Canvas(image)) }
        // PNG is lossless, so the quality argument of 100 has no effect.
        File(out, "screen.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("LookUp started against the replacement server at ${LocalServer.baseUrl}")
        println("The first screen (${view.width}x${view.height} px) shows:")
        texts.forEach { println("  $it") }
        println("Written to ${out.absolutePath}: screen.txt, screen.png")
    }

    /** The texts and descriptions on screen, in drawing order; a selected item is marked. */
    private fun collect(node: SemanticsNode, into: MutableList<String>) {
        // Worked out once per node and appended to each of its texts and descriptions. A selected
        // tab described as Library yields "description: Library (selected)".
        val selected = if (node.config.getOrNull(SemanticsProperties.Selected) == true) " (selected)" else ""
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { into += "text: $it$selected" }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { into += "description: $it$selected" }
        // Children come after the node itself, a pre-order walk, so a container's own texts
        // precede those inside it.
        node.children.forEach { collect(it, into) }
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
