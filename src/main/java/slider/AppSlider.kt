package slider

import androidx.compose.material.Slider
import androidx.compose.material.SliderColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlin.math.roundToInt

/**
 * A slider over whole numbers: [value] within [valueRange], each move reported rounded to the
 * nearest whole number.
 */
@Composable
fun AppSlider(
    modifier: Modifier,
    colors: SliderColors,
    valueRange: IntRange,
    value: Int,
    onValueChange: (Int) -> Unit,
) {
    Slider(
        value = value.toFloat(),
        onValueChange = { onValueChange(it.roundToInt()) },
        modifier = modifier,
        valueRange = valueRange.first.toFloat()..valueRange.last.toFloat(),
        colors = colors,
    )
}
