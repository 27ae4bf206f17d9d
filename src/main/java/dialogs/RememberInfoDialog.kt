package dialogs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * A flag that shows an [InfoDialog] with [message] while it is true; the dialog's OK sets it back
 * to false.
 */
@Composable
fun rememberInfoDialog(message: String): MutableState<Boolean> {
    val visible = remember { mutableStateOf(false) }
    if (visible.value) {
        InfoDialog(message = message, onDismiss = { visible.value = false })
    }
    return visible
}
