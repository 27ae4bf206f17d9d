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

import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2

import de.peltetro.physician.R

import o8.b_2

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
    customDrawerBuilder: ((f_2, Paint, Path) -> c_2)? = null,
) {
    val viewHeight = remember { mutableStateOf(0) }
    val configuration = LocalConfiguration.current

    // factory creates and loads the view once. update runs on every recomposition and reloads only
    // when the fit policy differs, such as after rotation.
    AndroidView(
        modifier = modifier.onSizeChanged { setSize(viewHeight, it.height) },
        factory = { context ->
            f_2(context, null).applyBackground(backgroundRes)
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
private fun getFitPolicy(configuration: Configuration): b_2 {
    return if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) b_2.WIDTH else b_2.BOTH
}

fun f_2.applyBackground(backgroundRes: Int) =
    this.apply {
        f0(true)
        setBackgroundResource(backgroundRes)
    }

/**
 * Listeners capture this interactor. A later interactor takes effect only when this runs again.
 */
fun f_2.loadAndConfigure(data: ByteArray, fitPolicy: b_2, interactor: PDFWidgetInteractor) {
    this.t(data).l(fitPolicy)
        .k(interactor.onZoomChanged?.let { cb -> { zoom: Float -> cb.invoke(zoom) } })
        .h { x, y ->
            interactor.onScroll?.invoke(x, y)
            // The page is scrollable when its zoomed width exceeds the view width
            val pageSize = w(0)
            // For example, at zoom 2 a page 500 wide is 1000 wide, which is more than an 800-wide
            // view, so the page is scrollable.
            val scaledPageWidth = zoom * pageSize.b()
            interactor.onScrollable?.invoke(scaledPageWidth > width)
        }
        .i(interactor.onScrollInProgress?.let { cb -> { isMoving: Boolean -> cb.invoke(isMoving) } })
        .g(interactor.onPagePixelSize?.let { cb -> { width: Float, height: Float -> cb.invoke(width, height) } })
        .j { e -> interactor.onTap?.invoke(e.x, e.y) ?: false }
        .c { e -> interactor.onLongPress?.invoke(e.x, e.y) }
        .e { e -> interactor.onLongPressMoved?.invoke(e.x, e.y) }
        .d { e -> interactor.onLongPressFinished?.invoke(e.x, e.y) }
        .a(PdfViewHandler())
        .f {
            // Sizes come from page 0 only. Point sizes are converted to Float before the callback.
            val pointSize = v(0)
            val pixelSize = w(0)
            interactor.onPagePointSize?.invoke(pointSize.b().toFloat(), pointSize.a().toFloat())
            interactor.onPagePixelSize?.invoke(pixelSize.b(), pixelSize.a())

            i0(1f)
        }
        .b()
}

fun f_2.updateView(
    data: ByteArray,
    requiredPageFitPolicy: b_2,
    scrollEnabled: Boolean,
    zoomEnabled: Boolean,
    interactor: PDFWidgetInteractor,
    customDrawerBuilder: ((f_2, Paint, Path) -> c_2)?,
) {
    // Reload on fit policy update
    if (pageFitPolicy != requiredPageFitPolicy) {
        // This is the only place where callbacks are rebound. When the policy is unchanged, the
        // listeners keep the interactor from the last load.
        loadAndConfigure(data, requiredPageFitPolicy, interactor)
    }

    setScrollEnabled(scrollEnabled)
    setZoomEnabled(zoomEnabled)
    q(zoomEnabled)

    // A new Paint and Path are allocated on every update that passes a builder.
    customDrawerBuilder?.let { builder ->
        setCustomDrawer(builder.invoke(this, Paint(), Path()))
    }

    // The reset needs both the request and E(). onResetZoom runs only after the reset steps, so
    // the request stays pending while E() is false.
    if (interactor.resetZoom && E()) {
        h0(1f, PointF(0f, 0f))
        S(0f, 0f)
        Q()
        interactor.onResetZoom()
    }

    invalidate()
}
