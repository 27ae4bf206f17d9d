/*
 * Shows a confirm dialog with cancelable set to false and one numeric field where the user types a
 * page number from 1 to page. Edits are filtered in onValueChange, so the field holds either an
 * empty string or an in-range number. The dialog's confirm button and the keyboard Done action
 * both run onConfirm, which sends the zero-based index to pageRequestCallback and then dismisses.
 * The text survives configuration changes through rememberSaveable, and a window focus listener
 * puts focus back on the field.
 */
package app.bradefen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.DisposableEffect
import android.view.ViewTreeObserver
import dialogs.ConfirmDialog
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.textSizeResource as textFieldSize
import de.peltetro.physician.R

@Composable
fun PageNavigationPopup(
    page: Int,
    onDismiss: () -> Unit,
    pageRequestCallback: (Int) -> Unit,
) {
    // Starts empty rather than at the current page, so the user must type a number before confirm
    // is enabled.
    var pageText: TextFieldValue by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("", TextRange.Zero)) }
    val onConfirm = {
        try {
            // The field holds a one-based page number, so subtracting one gives a zero-based
            // index; for example, a typed 5 becomes 4. If parsing throws, the exception is printed
            // and onDismiss is skipped, so the dialog stays open.
            pageRequestCallback(pageText.text.toInt() - 1)
            onDismiss()
        } catch (exc: NumberFormatException) {
            exc.printStackTrace()
        }
    }
    // The message arguments are the allowed range, 1 to page.
    val confirmText = stringResource(R.string.page_navigation_message, 1, page)
    val title = stringResource(R.string.page_navigation_open_title)
    val cancelText = stringResource(R.string.common_cancel)
    // Passed as a lambda, so the current text is read whenever it is invoked, not captured once.
    val confirmEnabled = { pageText.text.isNotBlank() }
    ConfirmDialog(
        text = confirmText,
        title = title,
        cancelText = cancelText,
        onConfirm = onConfirm,
        confirmEnabled = confirmEnabled,
        cancelable = false,
        onDismiss = onDismiss,
    content = {
        val focusRequester = remember { FocusRequester() }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val interactionSource = remember { MutableInteractionSource() }
            // The focus state selects the field's background colour below.
            val focused by interactionSource.collectIsFocusedAsState()
            BasicTextField(
                value = pageText,
                onValueChange = {
                    if (it.text.isEmpty()) {
                        // Clearing the field is always accepted, so the last digit can be deleted;
                        // the range check below finds no number and leaves the empty value alone.
                        pageText = it
                    }
                    val digitsOnly = it.text.filter { it.isDigit() }
                    val pageNumber = digitsOnly.toIntOrNull()
                    if (pageNumber != null && pageNumber in 1..page) {
                        // Non-digit characters are stripped, and the result is kept only if it
                        // parses to a page in 1..page; otherwise the edit is dropped and the
                        // previous value stays. With page 12, typing 3 after 1 gives 13, which is
                        // rejected. A lone 0 is rejected, and a digit string too long for Int
                        // parses to null and is rejected.
                        pageText = it.copy(text = digitsOnly)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Colors.inputFieldBackgroundColor(focused))
                    .border(
                        0.5.dp,
                        MaterialTheme.colorScheme.outline,
                        RoundedCornerShape(dimensionResource(R.dimen.space_small))
                    )
                    .padding(
                        horizontal = dimensionResource(R.dimen.space_x3),
                        vertical = dimensionResource(R.dimen.space_x2)
                    )
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = textFieldSize(R.dimen.text_field),
                    lineHeight = textFieldSize(R.dimen.text_field) * (5.0f / 3.0f),
                ),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Number,
                    imeAction = if (pageText.text.isNotBlank()) {
                        // Done appears once there is text and triggers onConfirm through
                        // keyboardActions; an empty field shows Next, which has no handler here.
                        ImeAction.Done
                    } else {
                        ImeAction.Next
                    },
                ),
                keyboardActions = KeyboardActions(onDone = { onConfirm() }),
                singleLine = true,
                interactionSource = interactionSource,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface),
            )
        }
        // The field is focused whenever the window regains focus; the listener goes with the dialog.
        val view = LocalView.current
        DisposableEffect(view) {
            val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
                if (hasFocus) focusRequester.requestFocus()
            }
            view.viewTreeObserver.addOnWindowFocusChangeListener(listener)
            // Removing the listener on dispose stops it from requesting focus after the field has
            // left composition.
            onDispose { view.viewTreeObserver.removeOnWindowFocusChangeListener(listener) }
        }
    })
}
