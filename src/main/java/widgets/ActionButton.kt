package widgets

import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

/**
 * A screen's action: an icon button when an icon is given, else a button with the text (or title).
 */
@Composable
fun ActionButton(
    icon: Painter? = null,
    modifier: Modifier = Modifier,
    text: String? = null,
    title: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    if (icon != null) {
        IconButton(onClick = onClick, modifier = modifier, enabled = enabled) {
            Icon(painter = icon, contentDescription = text ?: title)
        }
    } else {
        Button(onClick = onClick, modifier = modifier, enabled = enabled) {
            Text(text ?: title.orEmpty())
        }
    }
}
