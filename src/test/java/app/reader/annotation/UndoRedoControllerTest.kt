/*
 * Tests UndoRedoController on a ReaderViewModel built from AppGraph, with the local server running
 * for the class. stroke turns pairs of floats into a DrawingState with brush thickness 4, opacity
 * 80 and colour 0xFF0000. pushState adds a step; undo and redo return the state they move to, or
 * null at either end. recordBrush adds a step that changes only the brush.
 */
package app.reader.annotation

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.model.GaOperation
import app.model.GaPath
import app.pdf.annotation.DrawingState
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.ui.reader.ReaderViewModel
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The drawing history of the reader: undo steps back to the drawing before, redo brings the
 * undone drawings back last-undone first, and a brush change on a drawing is a step of its own.
 */
@RunWith(AndroidJUnit4::class)
class UndoRedoControllerTest {

    /**
     * Takes ten dependencies from AppGraph and opens document 1, version 12, through the saved
     * state.
     */
    private fun reader() = ReaderViewModel(
        AppGraph.get(), AppGraph.get(), AppGraph.get(), AppGraph.get(), AppGraph.get(),
        AppGraph.get(), AppGraph.get(), AppGraph.get(), AppGraph.get(), AppGraph.get(),
        SavedStateHandle(mapOf("document_id" to 1L, "version_id" to 12L)),
        ApplicationProvider.getApplicationContext<Application>()
    )

    /**
     * The values are read as x, y pairs, so their count must be even: a lone last value makes
     * it[1] throw.
     */
    private fun stroke(vararg points: Float) =
        DrawingState(GaPath(points.toList().chunked(2).map { GaOperation(it[0], it[1]) }), 4, 80, 0xFF0000)

    @Test
    fun undoAndRedoWalkTheHistoryInOrder() {
        // Each test gets a new controller, so no history carries over from another test.
        val history = UndoRedoController(reader())
        val first = stroke(1f, 1f, 5f, 5f)
        val second = stroke(1f, 1f, 5f, 5f, 9f, 2f)
        history.pushState(first)
        history.pushState(second)

        // After two pushes, the first undo returns the state before the second stroke.
        assertEquals(first, history.undo())
        // The history's base is an empty drawing with the first stroke's brush, never undone.
        assertEquals(DrawingState(thickness = 4, opacity = 80, color = 0xFF0000), history.undo())
        // Once at the base, undo returns null and canUndo is false.
        assertNull(history.undo())
        assertFalse(history.canUndo())

        // Redo returns the states in the order they were undone, back to front: first, then
        // second, then null.
        assertEquals(first, history.redo())
        assertEquals(second, history.redo())
        assertNull(history.redo())
    }

    @Test
    fun aBrushChangeIsItsOwnStepAndANewStrokeDropsTheRedos() {
        val history = UndoRedoController(reader())
        val first = stroke(1f, 1f, 5f, 5f)
        history.pushState(first)
        // Only thickness, opacity and colour change and the path is kept; undoing this step
        // returns first with its original brush.
        history.recordBrush(8, 40, 0x00FF00)
        assertEquals(first.copy(thickness = 8, opacity = 40, color = 0x00FF00), history.getState().currentState)
        assertEquals(first, history.undo())

        // A new push after an undo removes the steps that could have been redone.
        history.pushState(stroke(2f, 2f, 3f, 3f))
        assertFalse(history.canRedo())
    }

    /**
     * The server is started before the first test and stopped after the last.
     */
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
