/*
 * Shows any CharSequence in a Material Text by turning it into an AnnotatedString and passing the
 * styling parameters through unchanged.
 */
package ui.text

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * A text from a [CharSequence]: an [AnnotatedString] keeps its styles, any other is shown plain.
 */
@Composable
fun CharSequenceText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    // A CharSequence that carries platform spans, such as a Spanned, is flattened by toString here
    // and loses its styling. Only an AnnotatedString keeps its styles, because the same instance
    // is used as it is.
    val annotated = text as? AnnotatedString ?: AnnotatedString(text.toString())
    Text(
        text = annotated,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        overflow = overflow,
        maxLines = maxLines,
    )
}
