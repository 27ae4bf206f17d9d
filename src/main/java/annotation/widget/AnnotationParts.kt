/*
 * Draws the small pieces of an annotation row. One is a 10 dp dot filled with the annotation's
 * colour, or an outlined ring when the colour is null. The other is the marked text, cut off with
 * an ellipsis. A private mapping turns each MarkColor into the Compose colour the dot is filled
 * with.
 */
package annotation.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.annotation.MarkColor
import app.model.PlacedAnnotation

/**
 * A small round mark in the annotation's colour; an outlined ring for underlines and
 * strikethroughs, which have none.
 */
@Composable
fun AnnotationColorIndicator(modifier: Modifier, color: MarkColor?) {
    // The size is appended after the caller's modifier, before the border or fill, so the ring and
    // the dot share one 10 dp circle.
    val shape = Modifier.size(10.dp)
    Box(
        modifier = if (color == null) {
            // With no colour there is nothing to fill, so a 1 dp ring in the theme's onSurface
            // colour keeps the mark visible.
            modifier.then(shape).border(1.dp, MaterialTheme.colors.onSurface, CircleShape)
        } else {
            modifier.then(shape).background(color.toColor(), CircleShape)
        }
    )
}

/**
 * The marked text of an annotation, at most [maxLines] lines.
 */
@Composable
fun AnnotationContent(modifier: Modifier, annotation: PlacedAnnotation, maxLines: Int) {
    Text(
        text = annotation.place.text,
        modifier = modifier,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * A when expression without else must cover every MarkColor, so adding a colour fails to compile
 * until it gets a value here.
 */
private fun MarkColor.toColor(): Color = when (this) {
    MarkColor.YELLOW -> Color(0xFFFFEB00)
    MarkColor.GREEN -> Color(0xFF00C850)
    MarkColor.PINK -> Color(0xFFFF50A0)
    MarkColor.BLUE -> Color(0xFF288CFF)
}
