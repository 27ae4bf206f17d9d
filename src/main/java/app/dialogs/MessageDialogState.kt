package app.dialogs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import dialogs.MessageDialog

/**
 * A message dialog that shows [message] while the returned flag is true; closing it clears the
 * flag.
 */
@Composable
fun rememberMessageDialog(message: String): MutableState<Boolean> {
    val shown = remember { mutableStateOf(false) }
    if (shown.value) {
        MessageDialog(message = message, onDismiss = { shown.value = false })
    }
    return shown
}
