// Stand-in for the maker's private fork of the barteksc PDF viewer (com.github.barteksc.pdfviewer),
// whose pdfium native rendering cannot load on this JVM. It opens the document through the pdfium
// stand-in (com.shockwave.pdfium), shows each page as a page-sized white blank with its number and
// reports sizes, taps, long presses, scrolling and zoom to the listeners that the app registers.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import java.io.IOException

/**
 * A view that shows the pages of a PDF one below the other. At zoom 1 each page is scaled by the
 * [FitPolicy] of the last load; the reader zooms with a pinch or a double tap and scrolls with one
 * finger. [fromBytes] starts a load: the returned [Configurator] takes the fit policy and the
 * listeners, and [Configurator.load] opens the document. The listeners run once the view has a
 * size.
 */
class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val pdfium = PdfiumCore(context)
    private var document: PdfDocument? = null

    /** Page sizes in PDF points, read when the document is opened. */
    private var pointSizes: List<Size> = emptyList()

    /** Page rectangles at zoom 1 in content pixels, one below the other; empty until laid out. */
    private var pageRects: List<RectF> = emptyList()
    private var contentWidth = 0f
    private var contentHeight = 0f

    /** The page sheets drawn by pdfium at zoom 1, made when a page is first shown. */
    private val pageBitmaps = mutableMapOf<Int, Bitmap>()
    private val pagePaint = Paint()

    /** The listeners of the last load, and whether they still wait for the view's size. */
    private var config: Configurator? = null
    private var loadPending = false

    /** The fit policy of the last load. */
    var pageFitPolicy: FitPolicy = FitPolicy.WIDTH
        private set

    /** The current zoom; 1 shows the pages as the fit policy scales them. */
    var zoom: Float = 1f
        private set
    private var minZoom = 1f

    /** Where the content's top left corner stands in the view (0 or less while scrolled). */
    private var offsetX = 0f
    private var offsetY = 0f
    private var currentPage = 0

    private var scrollEnabled = true
    private var zoomEnabled = true
    private var doubleTapEnabled = true
    private var customDrawer: PageDrawer? = null

    private var scrolling = false
    private var longPressing = false

    private val gestureListener = Gestures()
    private val gestures = GestureDetector(context, gestureListener)
    private val scaleGestures = ScaleGestureDetector(context, Pinch())

    /** Starts loading the PDF in [data]; the load happens at [Configurator.load]. */
    fun fromBytes(data: ByteArray): Configurator = Configurator(data)

    /** Smooths the page sheets when they are drawn scaled. */
    fun enableAntialiasing(enabled: Boolean) {
        pagePaint.isAntiAlias = enabled
        pagePaint.isFilterBitmap = enabled
        invalidate()
    }

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
    }

    /** Lets a double tap zoom in at the tapped point, or back out when zoomed. */
    fun enableDoubleTap(enabled: Boolean) {
        doubleTapEnabled = enabled
        gestures.setOnDoubleTapListener(if (enabled) gestureListener else null)
    }

    /** Draws over the pages on every draw, in view coordinates. */
    fun setCustomDrawer(drawer: PageDrawer?) {
        customDrawer = drawer
        invalidate()
    }

    /** The size of page [index] in PDF points, 0 by 0 when there is no such page. */
    fun getPageSizePoints(index: Int): Size = pointSizes.getOrNull(index) ?: Size(0, 0)

    /** The size of page [index] in pixels at zoom 1, 0 by 0 until the view is laid out. */
    fun getPageSize(index: Int): SizeF =
        pageRects.getOrNull(index)?.let { SizeF(it.width(), it.height()) } ?: SizeF(0f, 0f)

    /** Zooming out below [zoom] stops there; the current zoom is raised to it if lower. */
    fun setMinZoom(zoom: Float) {
        minZoom = zoom
        if (this.zoom < zoom) zoomCenteredTo(zoom, PointF(width / 2f, height / 2f))
    }

    /** Whether the pages are zoomed in beyond the smallest zoom. */
    fun isZoomed(): Boolean = zoom > minZoom

    /** Zooms to [zoom], keeping the content under [pivot] (view coordinates) in place. */
    fun zoomCenteredTo(zoom: Float, pivot: PointF) {
        val newZoom = zoom.coerceIn(minZoom, MAX_ZOOM)
        val factor = newZoom / this.zoom
        offsetX = pivot.x - (pivot.x - offsetX) * factor
        offsetY = pivot.y - (pivot.y - offsetY) * factor
        if (newZoom != this.zoom) {
            this.zoom = newZoom
            config?.zoomListener?.invoke(newZoom)
        }
        moveTo(offsetX, offsetY)
    }

    /** Puts the content's top left corner at ([x], [y]) in the view, kept within the content. */
    fun moveTo(x: Float, y: Float) {
        val (newX, newY) = clampOffset(x, y)
        val moved = newX != offsetX || newY != offsetY
        offsetX = newX
        offsetY = newY
        updateCurrentPage()
        if (moved) config?.scrollListener?.invoke(offsetX, offsetY)
        invalidate()
    }

    /** Draws the pages again from pdfium at the current layout. */
    fun loadPages() {
        pageBitmaps.values.forEach { it.recycle() }
        pageBitmaps.clear()
        layoutPages()
        invalidate()
    }

    private fun openDocument(configurator: Configurator) {
        document?.let { pdfium.closeDocument(it) }
        document = null
        pointSizes = emptyList()
        pageRects = emptyList()
        pageBitmaps.values.forEach { it.recycle() }
        pageBitmaps.clear()
        config = configurator
        pageFitPolicy = configurator.fitPolicy
        zoom = 1f
        minZoom = 1f
        offsetX = 0f
        offsetY = 0f
        currentPage = 0
        try {
            val doc = pdfium.newDocument(configurator.data)
            pointSizes = List(doc.pageSizes.size) { index ->
                pdfium.openPage(doc, index)
                Size(pdfium.getPageWidthPoint(doc, index), pdfium.getPageHeightPoint(doc, index))
            }
            document = doc
        } catch (e: IOException) {
            Log.w(TAG, "Cannot open the PDF", e)
            return
        }
        loadPending = true
        if (width > 0 && height > 0) finishLoad()
        invalidate()
    }

    /** Lays the pages out and tells the listeners, once the view has a size. */
    private fun finishLoad() {
        loadPending = false
        layoutPages()
        val (x, y) = clampOffset(0f, 0f)
        offsetX = x
        offsetY = y
        updateCurrentPage()
        invalidate()
        val listeners = config ?: return
        listeners.loadListener?.invoke()
        reportPageSize()
        listeners.scrollListener?.invoke(offsetX, offsetY)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        if (loadPending) {
            finishLoad()
        } else if (document != null) {
            loadPages()
            moveTo(offsetX, offsetY)
            reportPageSize()
        }
    }

    private fun layoutPages() {
        if (width <= 0 || height <= 0) return
        var top = 0f
        val sizes = pointSizes.map { size ->
            val pageWidth = size.width.coerceAtLeast(1).toFloat()
            val pageHeight = size.height.coerceAtLeast(1).toFloat()
            val scale = when (pageFitPolicy) {
                FitPolicy.WIDTH -> width / pageWidth
                FitPolicy.BOTH -> minOf(width / pageWidth, height / pageHeight)
            }
            SizeF(pageWidth * scale, pageHeight * scale)
        }
        contentWidth = sizes.maxOfOrNull { it.width } ?: 0f
        pageRects = sizes.map { size ->
            val left = (contentWidth - size.width) / 2f
            RectF(left, top, left + size.width, top + size.height).also { top += size.height }
        }
        contentHeight = top
    }

    /** Keeps the content in view, centred along a side where it is smaller than the view. */
    private fun clampOffset(x: Float, y: Float): Pair<Float, Float> {
        fun clamp(value: Float, content: Float, view: Float): Float =
            if (content <= view) (view - content) / 2f else value.coerceIn(view - content, 0f)
        return clamp(x, contentWidth * zoom, width.toFloat()) to
            clamp(y, contentHeight * zoom, height.toFloat())
    }

    /** The page under the middle of the view; a change reports that page's size. */
    private fun updateCurrentPage() {
        val middle = (height / 2f - offsetY) / zoom
        val page = pageRects.indexOfFirst { middle < it.bottom }.let {
            if (it < 0) pageRects.lastIndex.coerceAtLeast(0) else it
        }
        if (page != currentPage) {
            currentPage = page
            reportPageSize()
        }
    }

    private fun reportPageSize() {
        val size = getPageSize(currentPage)
        config?.pagePixelSizeListener?.invoke(size.width, size.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val doc = document ?: return
        canvas.save()
        canvas.translate(offsetX, offsetY)
        canvas.scale(zoom, zoom)
        val visibleTop = -offsetY / zoom
        val visibleBottom = (height - offsetY) / zoom
        pageRects.forEachIndexed { index, rect ->
            if (rect.bottom < visibleTop || rect.top > visibleBottom) return@forEachIndexed
            val sheet = pageBitmaps.getOrPut(index) {
                val bitmapWidth = rect.width().toInt().coerceAtLeast(1)
                val bitmapHeight = rect.height().toInt().coerceAtLeast(1)
                Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888).also {
                    pdfium.renderPageBitmap(doc, it, index, 0, 0, bitmapWidth, bitmapHeight)
                }
            }
            canvas.drawBitmap(sheet, null, rect, pagePaint)
        }
        canvas.restore()
        customDrawer?.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleGestures.onTouchEvent(event)
        gestures.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE ->
                if (longPressing) config?.longPressMovedListener?.invoke(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (longPressing) {
                    longPressing = false
                    config?.longPressFinishedListener?.invoke(event)
                }
                setScrolling(false)
            }
        }
        return true
    }

    private fun setScrolling(moving: Boolean) {
        if (scrolling != moving) {
            scrolling = moving
            config?.scrollInProgressListener?.invoke(moving)
        }
    }

    /** One-finger gestures: taps, double taps, long presses and scrolling. */
    private inner class Gestures : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Without double taps a tap needs no wait for a second one.
            if (!doubleTapEnabled) config?.tapListener?.invoke(e)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (doubleTapEnabled) config?.tapListener?.invoke(e)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val target = if (isZoomed()) minZoom else DOUBLE_TAP_ZOOM
            zoomCenteredTo(target, PointF(e.x, e.y))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            longPressing = true
            config?.longPressListener?.invoke(e)
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float,
        ): Boolean {
            if (!scrollEnabled || longPressing || scaleGestures.isInProgress) return false
            setScrolling(true)
            moveTo(offsetX - distanceX, offsetY - distanceY)
            return true
        }
    }

    /** Pinch zoom around the fingers' focus. */
    private inner class Pinch : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!zoomEnabled) return false
            zoomCenteredTo(zoom * detector.scaleFactor, PointF(detector.focusX, detector.focusY))
            return true
        }
    }

    /**
     * The settings and listeners of one load of [data]. Each setter returns this configurator;
     * [load] opens the document in the view.
     */
    inner class Configurator internal constructor(internal val data: ByteArray) {
        internal var fitPolicy = FitPolicy.WIDTH
        internal var zoomListener: ((Float) -> Unit)? = null
        internal var scrollListener: ((Float, Float) -> Unit)? = null
        internal var scrollInProgressListener: ((Boolean) -> Unit)? = null
        internal var pagePixelSizeListener: ((Float, Float) -> Unit)? = null
        internal var tapListener: ((MotionEvent) -> Boolean)? = null
        internal var longPressListener: ((MotionEvent) -> Unit)? = null
        internal var longPressMovedListener: ((MotionEvent) -> Unit)? = null
        internal var longPressFinishedListener: ((MotionEvent) -> Unit)? = null
        internal var linkHandler: LinkHandler? = null
        internal var loadListener: (() -> Unit)? = null

        fun pageFitPolicy(policy: FitPolicy) = apply { fitPolicy = policy }

        /** Gets the new zoom after every change. */
        fun onZoom(listener: ((Float) -> Unit)?) = apply { zoomListener = listener }

        /** Gets the content's offset in the view after every move. */
        fun onScroll(listener: ((Float, Float) -> Unit)?) = apply { scrollListener = listener }

        /** Gets true when a one-finger scroll starts and false when the finger lifts. */
        fun onScrollInProgress(listener: ((Boolean) -> Unit)?) =
            apply { scrollInProgressListener = listener }

        /** Gets the current page's size in pixels at zoom 1 after a load, resize or page change. */
        fun onPagePixelSize(listener: ((Float, Float) -> Unit)?) =
            apply { pagePixelSizeListener = listener }

        /** Gets every tap in view coordinates; true when the tap was used. */
        fun onTap(listener: ((MotionEvent) -> Boolean)?) = apply { tapListener = listener }

        fun onLongPress(listener: ((MotionEvent) -> Unit)?) = apply { longPressListener = listener }

        /** Gets the finger's moves after a long press, until it lifts. */
        fun onLongPressMoved(listener: ((MotionEvent) -> Unit)?) =
            apply { longPressMovedListener = listener }

        /** Gets the lift of the finger that made a long press. */
        fun onLongPressFinished(listener: ((MotionEvent) -> Unit)?) =
            apply { longPressFinishedListener = listener }

        fun linkHandler(handler: LinkHandler?) = apply { linkHandler = handler }

        /** Runs once the document is open and its pages are laid out in the view. */
        fun onLoad(listener: (() -> Unit)?) = apply { loadListener = listener }

        fun load() = openDocument(this)
    }

    private companion object {
        const val TAG = "PDFView"
        const val MAX_ZOOM = 3f
        const val DOUBLE_TAP_ZOOM = 2f
    }
}
