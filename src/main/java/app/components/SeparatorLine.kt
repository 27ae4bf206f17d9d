package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * A vertical line of [thickness] in [color] between two items of a row.
 */
@Composable
fun SeparatorLine(color: Color, thickness: Dp, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxHeight().width(thickness).background(color))
}
