/*
 * Shows a Material AlertDialog with one outlined text field whose content lives in remembered
 * local state. Every edit is cut to maxLength characters. Both the confirm button and the
 * keyboard's Done action require non-blank text, but they pass the text untrimmed, so "  a "
 * arrives as typed. onDone defaults to onConfirm, so both paths reach the same callback unless a
 * caller splits them. A color of Color.Unspecified falls back to the theme's surface colour.
 */
package popups

import androidx.annotation.StringRes
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import de.peltetro.physician.R

/**
 * A popup asking for one text under [title], starting from [initialText] and cut at [maxLength]
 * characters. Confirm (and the keyboard's done action) passes the text on while it is not blank;
 * cancel and a tap outside call [onCancel].
 */
@Composable
fun TextInputPopup(
    @StringRes title: Int,
    maxLength: Int = Int.MAX_VALUE,
    singleLine: Boolean = true,
    color: Color = Color.Unspecified,
    hint: String? = null,
    initialText: String = "",
    confirmText: String = stringResource(R.string.common_ok),
    onConfirm: (String) -> Unit,
    onCancel: () -> Unit,
    onDone: (String) -> Unit = onConfirm,
) {
    // Remembered without a key, so initialText is read only on first composition. A different
    // initialText does not reset the field while the popup stays composed. Example: with maxLength
    // 5, pasting "abcdefg" keeps "abcde".
    var text by remember { mutableStateOf(initialText) }
    // onDismissRequest is onCancel, so a tap outside or the back key cancels just like the Cancel
    // button.
    AlertDialog(
        onDismissRequest = onCancel,
        backgroundColor = color.takeOrElse { MaterialTheme.colors.surface },
        title = { Text(stringResource(title)) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it.take(maxLength) },
                singleLine = singleLine,
                placeholder = hint?.let { { Text(it) } },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { if (text.isNotBlank()) onDone(text) }),
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(text) }, enabled = text.isNotBlank()) { Text(confirmText) }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text(stringResource(R.string.common_cancel)) }
        },
    )
}
