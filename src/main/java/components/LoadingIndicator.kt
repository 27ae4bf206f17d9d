package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A spinner that shows something is loading; a tap on it cancels when [onCancel] is given.
 */
@Composable
fun LoadingIndicator(
    modifier: Modifier = Modifier,
    onCancel: (() -> Unit)? = null,
) {
    Box(
        modifier = if (onCancel != null) modifier.clickable(onClick = onCancel) else modifier,
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
