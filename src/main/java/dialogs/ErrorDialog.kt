package dialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R

/**
 * An error message under the "Error" title (or the given one), with an OK button. Closing it
 * calls each of the callbacks given.
 */
@Composable
fun ErrorDialog(
    message: String? = null,
    title: String = stringResource(R.string.common_error_title),
    text: String? = null,
    messageError: String? = null,
    cancelable: Boolean = true,
    onPositiveClick: (() -> Unit)? = null,
    onDismissAction: (() -> Unit)? = null,
    onDismiss: () -> Unit = {},
) {
    MessageDialog(
        message = message ?: text ?: messageError,
        onDismiss = {
            onDismiss()
            onPositiveClick?.invoke()
            onDismissAction?.invoke()
        },
        title = title,
        cancelable = cancelable,
    )
}
