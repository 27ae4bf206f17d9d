package widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A thin line across the width.
 */
@Composable
fun HorizontalDivider(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.onSurface.copy(alpha = 0.25f),
    thickness: Dp = 1.dp,
) {
    Divider(modifier = modifier, color = color, thickness = thickness)
}

/**
 * A thin line along the height.
 */
@Composable
fun VerticalDivider(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.onSurface.copy(alpha = 0.25f),
    thickness: Dp = 1.dp,
) {
    // Material's Divider only draws across, so the vertical line is a box as tall as its parent
    // and as wide as thickness, filled with color.
    Box(
        modifier.fillMaxHeight().width(thickness).background(color)
    )
}
