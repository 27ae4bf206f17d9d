package dialogs

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import de.peltetro.physician.R

/**
 * A message (or text) with an OK button; OK, back and a tap outside all call [onDismiss]. The
 * title is shown when given.
 */
@Composable
fun MessageDialog(
    message: String? = null,
    onDismiss: () -> Unit,
    text: String? = null,
    title: String? = null,
    cancelable: Boolean = true,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_ok)) }
        },
        title = title?.let { { Text(it) } },
        text = { Text(message ?: text.orEmpty()) },
        properties = DialogProperties(dismissOnBackPress = cancelable, dismissOnClickOutside = cancelable),
    )
}
