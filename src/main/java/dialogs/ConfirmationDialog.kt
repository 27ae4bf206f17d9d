package dialogs

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R

/**
 * A yes/no question. Yes calls [onConfirm] and then [onDismiss], which closes it; no calls
 * [onCancel]; back and a tap outside call [onDismiss].
 */
@Composable
fun ConfirmationDialog(
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmText: String = stringResource(R.string.common_yes),
    cancelText: String = stringResource(R.string.common_no),
    onCancel: () -> Unit = onDismiss,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm()
                    onDismiss()
                }
            ) { Text(confirmText) }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text(cancelText) }
        },
        text = { Text(message) },
    )
}
