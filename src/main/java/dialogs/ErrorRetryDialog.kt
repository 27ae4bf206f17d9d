/*
 * Shows an error dialog with a localized title, a retry button and empty content. It is passed as
 * not cancelable, so retry is the intended way out.
 */
package dialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R

@Composable
internal fun ErrorRetryDialog(onRetryClick: () -> Unit) {
    RetryAlertDialog(
        title = stringResource(id = R.string.common_error_title),
        retryButtonMessage = stringResource(id = R.string.common_retry),
        onRetryClick = onRetryClick,
        cancelable = false,
        content = {},
    )
}
