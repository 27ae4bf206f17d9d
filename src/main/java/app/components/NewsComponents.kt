/*
 * Two small layout helpers: a centred placeholder text that fills the width, and a modifier that
 * paints a fading shadow strip directly under its content.
 */
package app.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.peltetro.physician.R

/**
 * A centred note in place of a screen's content, e.g. that a list is empty.
 */
@Composable
fun InfoText(text: String, modifier: Modifier = Modifier) {
    // The box fills the width and pads by the space_big dimension so the text is centred
    // horizontally with a margin.
    Box(modifier = modifier.fillMaxWidth().padding(dimensionResource(R.dimen.space_big)), contentAlignment = Alignment.Center) {
        Text(text = text, textAlign = TextAlign.Center, color = MaterialTheme.colors.onBackground)
    }
}

/**
 * Draws a shadow of [elevation] dp just below the content's bottom edge.
 */
fun Modifier.bottomShadow(elevation: Float): Modifier = drawBehind {
    // The strip height is elevation converted from dp to pixels, so elevation 4 on a density-2
    // screen gives 8 px.
    val height = elevation.dp.toPx()
    // The rectangle starts at y = size.height, the content's bottom edge. The gradient runs from
    // 15% black there to transparent at size.height plus the strip height, so the shade fades away
    // downward below the content.
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Black.copy(alpha = 0.15f), Color.Transparent),
            startY = size.height,
            endY = size.height + height,
        ),
        topLeft = Offset(0f, size.height),
        size = Size(size.width, height),
    )
}
