/*
 * Shows a yes/no confirmation dialog with the given message. Cancel and dismiss both go to one
 * callback, so callers only tell confirm from not-confirm.
 */
package dialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R

@Composable
internal fun DeassociationConfirmationAlert(message: String, onConfirm: () -> Unit, onCancelOrDismiss: () -> Unit) {
    ConfirmationDialog(
        message = message,
        confirmText = stringResource(id = R.string.common_yes),
        cancelText = stringResource(id = R.string.common_no),
        onConfirm = onConfirm,
        onDismiss = onCancelOrDismiss,
        onCancel = onCancelOrDismiss,
    )
}
