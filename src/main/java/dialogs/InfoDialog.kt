package dialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R

/**
 * A message under the "Information" title, with an OK button that calls [onDismiss].
 */
@Composable
fun InfoDialog(
    message: String,
    cancelable: Boolean = true,
    onDismiss: () -> Unit,
) {
    MessageDialog(
        message = message,
        onDismiss = onDismiss,
        title = stringResource(R.string.common_info_title),
        cancelable = cancelable,
    )
}
