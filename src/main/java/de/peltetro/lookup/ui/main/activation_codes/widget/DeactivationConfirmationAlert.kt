/*
 * Shows a confirmation dialog asking whether to deactivate the given pak, with its code inserted
 * into the message. The yes button calls onConfirm, while both the cancel button and dismissing
 * the dialog call onCancelOrDismiss.
 */
package de.peltetro.lookup.ui.main.activation_codes.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R
import dialogs.ConfirmationDialog
import app.model.PakState

@Composable
fun DeactivationConfirmationAlert(
    pak: PakState,
    onConfirm: () -> Unit,
    onCancelOrDismiss: () -> Unit,
) {
    ConfirmationDialog(
        message = stringResource(
            R.string.pak_deactivate_confirmation_message,
            pak.code),
        confirmText = stringResource(R.string.common_yes),
        onConfirm = onConfirm,
        cancelText = stringResource(R.string.common_cancel),
        onCancel = onCancelOrDismiss,
        onDismiss = onCancelOrDismiss,
    )
}
