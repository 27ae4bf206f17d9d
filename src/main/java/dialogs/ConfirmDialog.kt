package dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import de.peltetro.physician.R

/**
 * A question with a confirm and a dismiss button. The confirm button calls [onConfirm] only; the
 * dismiss button, back and a tap outside call [onDismiss]. [content] is shown under the message;
 * the confirm button is enabled while [confirmEnabled] is true.
 */
@Composable
fun ConfirmDialog(
    title: String? = null,
    message: String? = null,
    confirmText: String = stringResource(R.string.common_ok),
    onConfirm: () -> Unit,
    cancelable: Boolean = true,
    dismissText: String? = null,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit = {},
    text: String? = null,
    cancelText: String? = null,
    confirmEnabled: () -> Boolean = { true },
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = confirmEnabled()) { Text(confirmText) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(dismissText ?: cancelText ?: stringResource(R.string.common_cancel))
            }
        },
        title = title?.let { { Text(it) } },
        text = {
            Column {
                (message ?: text)?.let { Text(it) }
                content()
            }
        },
        properties = DialogProperties(dismissOnBackPress = cancelable, dismissOnClickOutside = cancelable),
    )
}
