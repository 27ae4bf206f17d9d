package ui.list

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit

/**
 * A link inside a [ListLinkText]: the first occurrence of [linkText] in the text, tagged
 * [annotation], calls [onClick] when tapped.
 */
data class LinkSpan(
    val annotation: String,
    val linkText: String,
    val onClick: () -> Unit,
)

/**
 * A text button at the end of a list entry.
 */
@Composable
fun ListButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    TextButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        Text(text)
    }
}

/**
 * A text of a list with links in it, drawn underlined in the primary colour.
 */
@Composable
fun ListLinkText(
    text: String,
    links: List<LinkSpan>,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
) {
    val linkStyle = TextLinkStyles(SpanStyle(color = MaterialTheme.colors.primary, textDecoration = TextDecoration.Underline))
    val annotated = buildAnnotatedString {
        append(text)
        links.forEach { link ->
            val start = text.indexOf(link.linkText)
            if (start >= 0) {
                addLink(
                    LinkAnnotation.Clickable(link.annotation, linkStyle) { link.onClick() },
                    start,
                    start + link.linkText.length,
                )
            }
        }
    }
    Text(text = annotated, modifier = modifier, fontSize = fontSize, textAlign = textAlign)
}
