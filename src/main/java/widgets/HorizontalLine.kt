package widgets

import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A thin horizontal line that separates parts of a form.
 */
@Composable
fun HorizontalLine(modifier: Modifier = Modifier) {
    Divider(modifier = modifier, color = MaterialTheme.colors.onSurface.copy(alpha = 0.25f))
}
