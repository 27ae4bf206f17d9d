/*
 * Wraps a Material OutlinedTextField as a single-line, labelled input whose keyboard action
 * follows focusDirection. Given a direction, the keyboard shows Next and moves the focus;
 * otherwise it shows Done and invokes onDone if one is set. The imeAction of the keyboardOptions
 * passed in is always replaced, so only its other settings, such as the keyboard type, take
 * effect. fillMaxWidth is appended to the caller's modifier, so every instance spans the available
 * width.
 */
package textfield

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import textfields.defaultKeyboardOptions

/**
 * A one-line input with its label. With [focusDirection] the keyboard's action moves the focus
 * there; else it is Done and calls [onDone].
 */
@Composable
fun InputTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    keyboardOptions: KeyboardOptions = defaultKeyboardOptions,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    focusDirection: FocusDirection? = null,
    onDone: (() -> Unit)? = null,
    enabled: Boolean = true,
) {
    // Read here during composition because a CompositionLocal cannot be read inside the
    // non-composable action lambdas below.
    val focusManager = LocalFocusManager.current
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions.copy(
            imeAction = if (focusDirection != null) ImeAction.Next else ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onNext = { focusDirection?.let { focusManager.moveFocus(it) } },
            onDone = { onDone?.invoke() },
        ),
    )
}
