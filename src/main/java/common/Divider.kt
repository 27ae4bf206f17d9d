package common

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.material.Divider as MaterialDivider

/**
 * A thin line between the rows of a section.
 */
@Composable
fun Divider(modifier: Modifier = Modifier) {
    MaterialDivider(modifier = modifier, color = MaterialTheme.colors.onSurface.copy(alpha = 0.25f))
}
