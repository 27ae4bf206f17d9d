package de.peltetro.lookup.ui.dialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R
import dialogs.InfoDialog

/**
 * Tells that the library is empty; closing it calls [onDismiss].
 */
@Composable
fun EmptyLibraryDialog(onDismiss: () -> Unit) {
    InfoDialog(message = stringResource(R.string.library_empty), onDismiss = onDismiss)
}
