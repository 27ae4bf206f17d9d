/*
 * Holds the callbacks and zoom-reset request that PDFWidget hands to the PDF view.
 * loadAndConfigure binds the nullable callbacks to the view's listeners, and updateView reads
 * resetZoom and calls onResetZoom after resetting.
 */
package pdf.widget

import android.graphics.Paint
import android.graphics.Path
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer

/**
 * A null callback is skipped, and a null onTap makes a tap report false.
 */
data class PDFWidgetInteractor(
    val onZoomChanged: ((Float) -> Unit)? = null,
    val onScroll: ((Float, Float) -> Unit)? = null,
    val onPagePointSize: ((Float, Float) -> Unit)? = null,
    val onPagePixelSize: ((Float, Float) -> Unit)? = null,
    val onTap: ((Float, Float) -> Boolean)? = null,
    val onLongPress: ((Float, Float) -> Unit)? = null,
    val onLongPressMoved: ((Float, Float) -> Unit)? = null,
    val onLongPressFinished: ((Float, Float) -> Unit)? = null,
    val onScrollable: ((Boolean) -> Unit)? = null,
    val onScrollInProgress: ((Boolean) -> Unit)? = null,
    val resetZoom: Boolean,
    val onResetZoom: () -> Unit,
    val customDrawerBuilder: ((PDFView, Paint, Path) -> PageDrawer)? = null,
)
