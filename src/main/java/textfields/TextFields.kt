/*
 * Holds the shared keyboard defaults and two InputTextField variants for e-mail and password. The
 * two differ only in keyboard type and, for the password, a visual transformation that masks the
 * characters. Both pass focusDirection and onDone through, so the keyboard action follows
 * InputTextField's rule rather than the Next set in defaultKeyboardOptions.
 */
package textfields

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import textfield.InputTextField

/** The keyboard of the app's text fields: no autocorrect, the action moves to the next field. */
val defaultKeyboardOptions = KeyboardOptions(autoCorrect = false, imeAction = ImeAction.Next)

/**
 * An e-mail input with its label.
 */
@Composable
fun EmailTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    keyboardOptions: KeyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Email),
    focusDirection: FocusDirection? = null,
    onDone: (() -> Unit)? = null,
) {
    // A caller-supplied keyboardOptions replaces the e-mail default entirely, so options without
    // KeyboardType.Email lose the e-mail keyboard.
    InputTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label,
        keyboardOptions = keyboardOptions,
        focusDirection = focusDirection,
        onDone = onDone,
    )
}

/**
 * A password input with its label; the characters are hidden.
 */
@Composable
fun PasswordTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    focusDirection: FocusDirection? = null,
    onDone: (() -> Unit)? = null,
) {
    // Unlike in the e-mail field, the keyboard options cannot be overridden here, so the password
    // keyboard type always applies.
    InputTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label,
        keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Password),
        visualTransformation = PasswordVisualTransformation(),
        focusDirection = focusDirection,
        onDone = onDone,
    )
}
