package app.ui.input

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import dialogs.ConfirmDialog
import textfield.InputTextField

/**
 * Asks for one line of text under the title [title]; confirming hands on the text, which must not
 * be blank.
 */
@Composable
fun TextInputDialog(
    @StringRes title: Int,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var text by rememberSaveable { mutableStateOf("") }
    ConfirmDialog(
        title = stringResource(title),
        onConfirm = { onConfirm(text.trim()) },
        onDismiss = onDismiss,
        confirmEnabled = { text.isNotBlank() },
        content = { InputTextField(value = text, onValueChange = { text = it }) },
    )
}
