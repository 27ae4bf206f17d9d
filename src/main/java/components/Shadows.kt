package components

import android.graphics.Paint
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws a rounded rectangle of [backgroundColor] behind the content, with a soft shadow of
 * [shadowColor] at [alpha] around it.
 */
fun Modifier.coloredShadow(
    backgroundColor: Color,
    shadowColor: Color,
    alpha: Float = 0.2f,
    borderRadius: Dp = 0.dp,
    shadowRadius: Dp = 4.dp,
): Modifier = drawBehind {
    drawIntoCanvas { canvas ->
        val paint = Paint().apply {
            color = backgroundColor.toArgb()
            setShadowLayer(shadowRadius.toPx(), 0f, 0f, shadowColor.copy(alpha = alpha).toArgb())
        }
        canvas.nativeCanvas.drawRoundRect(
            0f, 0f, size.width, size.height, borderRadius.toPx(), borderRadius.toPx(), paint
        )
    }
}

/**
 * Draws a shadow of [elevation] dp just above the content's top edge.
 */
fun Modifier.topShadow(elevation: Float): Modifier = drawBehind {
    val height = elevation.dp.toPx()
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.15f)),
            startY = -height,
            endY = 0f,
        ),
        topLeft = Offset(0f, -height),
        size = Size(size.width, height),
    )
}
