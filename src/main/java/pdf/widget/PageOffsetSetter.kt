/*
 * Size-change callback that passes the measured height, not the width, to updateOffset.
 */
package pdf.widget

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

private class PageOffsetSetter(private val offsetState: MutableState<Float>) : (IntSize) -> Unit {
    override fun invoke(p: IntSize) {
        setOffset(p)
    }

    fun setOffset(size: IntSize) {
        updateOffset(offsetState, size.height)
    }
}
