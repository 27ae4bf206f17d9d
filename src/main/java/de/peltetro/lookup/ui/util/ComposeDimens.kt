package de.peltetro.lookup.ui.util

import android.content.res.Resources
import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * The layouts' sizes: spacings as multiples of the base unit (see [spacing]), text sizes from
 * dimension resources, and dp converted to pixels outside of composition.
 */
object ComposeDimens {

    /** [multiple] times the base spacing unit. */
    fun spacing(multiple: Number): Dp = de.peltetro.lookup.ui.util.spacing(multiple)

    /** The same as [spacing], for fractional multiples. */
    fun space(multiple: Number): Dp = spacing(multiple)

    /** The same as [spacing], for fractional multiples. */
    fun floatSpacing(multiple: Number): Dp = spacing(multiple)

    /** The same as [spacing], for fractional multiples. */
    fun fractionalSpacing(multiple: Number): Dp = spacing(multiple)

    /** The same as [spacing]. */
    fun dp(multiple: Number): Dp = spacing(multiple)

    /** The text size of a dimension resource. */
    @Composable
    fun textSize(@DimenRes id: Int): TextUnit = textSizeResource(id)

    /** The text size of a dimension resource. */
    @Composable
    fun fontSizeResource(@DimenRes id: Int): TextUnit = textSizeResource(id)

    /** [value] dp in pixels, at the device's density. */
    fun dpToPx(value: Number): Float = value.toFloat() * Resources.getSystem().displayMetrics.density

    /** [value] in pixels, at the device's density. */
    fun dpToPx(value: Dp): Float = dpToPx(value.value)
}
