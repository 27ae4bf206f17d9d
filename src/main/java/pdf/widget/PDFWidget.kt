package pdf.widget

import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.viewinterop.AndroidView

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer

import de.peltetro.physician.R

import com.github.barteksc.pdfviewer.FitPolicy

/**
 * Displays a PDF file.
 *
 * @param modifier Optional modifier for view component
 * @param data PDF file
 */
@Composable
internal fun PDFWidget(
    modifier: Modifier = Modifier,
    @ColorRes backgroundRes: Int = R.color.theme_background,
    data: ByteArray,
    interactor: PDFWidgetInteractor,
    scrollEnabled: Boolean = true,
    zoomEnabled: Boolean = true,
    customDrawerBuilder: ((PDFView, Paint, Path) -> PageDrawer)? = null,
) {
    val viewHeight = remember { mutableStateOf(0) }
    val configuration = LocalConfiguration.current

    // factory creates and loads the view once. update runs on every recomposition and reloads only
    // when the fit policy differs, such as after rotation, or the document does.
    AndroidView(
        modifier = modifier.onSizeChanged { setSize(viewHeight, it.height) },
        factory = { context ->
            PDFView(context, null).applyBackground(backgroundRes)
                .apply { loadAndConfigure(data, getFitPolicy(configuration), interactor) }
        },
        update = { view ->
            view.updateView(
                data,
                getFitPolicy(configuration),
                scrollEnabled,
                zoomEnabled,
                interactor,
                customDrawerBuilder
            )
        },
    )
}

private fun setSize(height: MutableState<Int>, n: Int) {
    height.value = n
}

/**
 * Landscape fits the page width. Portrait and undefined orientations use BOTH.
 */
private fun getFitPolicy(configuration: Configuration): FitPolicy {
    return if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) FitPolicy.WIDTH else FitPolicy.BOTH
}

fun PDFView.applyBackground(backgroundRes: Int) =
    this.apply {
        enableAntialiasing(true)
        setBackgroundResource(backgroundRes)
    }

/**
 * Listeners capture this interactor. A later interactor takes effect only when this runs again.
 */
fun PDFView.loadAndConfigure(data: ByteArray, fitPolicy: FitPolicy, interactor: PDFWidgetInteractor) {
    // The loaded document is kept as the view's tag, so that an update can tell a new one.
    tag = data
    this.fromBytes(data).pageFitPolicy(fitPolicy)
        .onZoom(interactor.onZoomChanged?.let { cb -> { zoom: Float -> cb.invoke(zoom) } })
        .onScroll { x, y ->
            interactor.onScroll?.invoke(x, y)
            // The page is scrollable when its zoomed width exceeds the view width
            val pageSize = getPageSize(0)
            // For example, at zoom 2 a page 500 wide is 1000 wide, which is more than an 800-wide
            // view, so the page is scrollable.
            val scaledPageWidth = zoom * pageSize.width
            interactor.onScrollable?.invoke(scaledPageWidth > width)
        }
        .onScrollInProgress(interactor.onScrollInProgress?.let { cb -> { isMoving: Boolean -> cb.invoke(isMoving) } })
        .onPagePixelSize(interactor.onPagePixelSize?.let { cb -> { width: Float, height: Float -> cb.invoke(width, height) } })
        .onTap { e -> interactor.onTap?.invoke(e.x, e.y) ?: false }
        .onLongPress { e -> interactor.onLongPress?.invoke(e.x, e.y) }
        .onLongPressMoved { e -> interactor.onLongPressMoved?.invoke(e.x, e.y) }
        .onLongPressFinished { e -> interactor.onLongPressFinished?.invoke(e.x, e.y) }
        .linkHandler(PdfViewHandler())
        .onLoad {
            // Sizes come from page 0 only. Point sizes are converted to Float before the callback.
            val pointSize = getPageSizePoints(0)
            val pixelSize = getPageSize(0)
            interactor.onPagePointSize?.invoke(pointSize.width.toFloat(), pointSize.height.toFloat())
            interactor.onPagePixelSize?.invoke(pixelSize.width, pixelSize.height)

            setMinZoom(1f)
        }
        .load()
}

fun PDFView.updateView(
    data: ByteArray,
    requiredPageFitPolicy: FitPolicy,
    scrollEnabled: Boolean,
    zoomEnabled: Boolean,
    interactor: PDFWidgetInteractor,
    customDrawerBuilder: ((PDFView, Paint, Path) -> PageDrawer)?,
) {
    // Reload on fit policy or document update
    if (pageFitPolicy != requiredPageFitPolicy || !(tag as? ByteArray).contentEquals(data)) {
        // This is the only place where callbacks are rebound. When both are unchanged, the
        // listeners keep the interactor from the last load.
        loadAndConfigure(data, requiredPageFitPolicy, interactor)
    }

    setScrollEnabled(scrollEnabled)
    setZoomEnabled(zoomEnabled)
    enableDoubleTap(zoomEnabled)

    // A new Paint and Path are allocated on every update that passes a builder.
    customDrawerBuilder?.let { builder ->
        setCustomDrawer(builder.invoke(this, Paint(), Path()))
    }

    // The reset needs both the request and isZoomed(). onResetZoom runs only after the reset
    // steps, so the request stays pending while isZoomed() is false.
    if (interactor.resetZoom && isZoomed()) {
        zoomCenteredTo(1f, PointF(0f, 0f))
        moveTo(0f, 0f)
        loadPages()
        interactor.onResetZoom()
    }

    invalidate()
}
