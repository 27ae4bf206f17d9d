package app.pdf.annotation

import android.graphics.RectF
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import page.PageMapper

/**
 * Where a reader page stands in its PDF view, kept from the view's callbacks: the page's size in
 * points and in pixels at zoom 1, the zoom and the content's offset in the view.
 */
class PageViewport {
    private var pointWidth = 1f
    private var pointHeight = 1f
    private var pixelWidth = 1f
    private var pixelHeight = 1f
    private var zoom = 1f
    private var offsetX = 0f
    private var offsetY = 0f

    /** The page's place on screen; a state, so overlays follow zoom and scroll. */
    var position by mutableStateOf(PagePosition2())
        private set

    /** Maps page points to view pixels and back. */
    val matrix: PageMapper
        get() = PageMapper(position)

    /** The page's rectangle in view pixels. */
    val pageBounds: RectF
        get() = RectF(offsetX, offsetY, offsetX + pixelWidth * zoom, offsetY + pixelHeight * zoom)

    fun setZoom(zoom: Float) {
        this.zoom = zoom
        update()
    }

    fun setScrollPosition(x: Float, y: Float) {
        offsetX = x
        offsetY = y
        update()
    }

    fun setSizePixels(width: Float, height: Float) {
        pixelWidth = width
        pixelHeight = height
        update()
    }

    fun setSizePoints(width: Float, height: Float) {
        if (width > 0f) pointWidth = width
        if (height > 0f) pointHeight = height
        update()
    }

    private fun update() {
        position = PagePosition2(offsetX, offsetY, pixelWidth * zoom / pointWidth, pointWidth, pointHeight)
    }
}
