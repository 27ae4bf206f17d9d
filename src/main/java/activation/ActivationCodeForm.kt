/*
 * Renders the activation inputs and sends every submission, from keyboard or button, only while
 * enabled. The password field appears for any password requirement other than DISABLED. When it
 * appears, the code field is given a downward focus direction toward it. The caller owns both text
 * values and the enabled flag, and this form only reports changes.
 */
package activation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.res.stringResource
import components.PrimaryButton
import de.peltetro.lookup.AppConfig
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R
import app.annotations.PakRequirement
import textfield.InputTextField
import textfields.PasswordTextField

/**
 * The form of the activation codes tab: the code, its password (unless codes take none) and the
 * button that activates them. [onSubmit] runs from the button or the keyboard's Done, only while
 * [enabled].
 */
@Composable
fun ActivationCodeForm(
    modifier: Modifier,
    code: String,
    onCodeChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    enabled: Boolean,
    onSubmit: () -> Unit,
) {
    // The keyboard's Done can fire while the button is disabled, so the IME path checks enabled
    // itself before calling onSubmit.
    val submit = { if (enabled) onSubmit() }
    // Any requirement other than DISABLED counts, so an optional password still gets its field.
    val withPassword = AppConfig.passwordRequirement != PakRequirement.DISABLED
    Column(modifier) {
        // FocusDirection.Down points the keyboard to the password field below; with no such field
        // it is null.
        InputTextField(
            value = code,
            onValueChange = onCodeChange,
            label = stringResource(R.string.pak_activation_code_hint),
            focusDirection = if (withPassword) FocusDirection.Down else null,
            onDone = submit,
        )
        if (withPassword) {
            PasswordTextField(
                value = password,
                onValueChange = onPasswordChange,
                label = stringResource(R.string.account_login_password),
                onDone = submit,
            )
        }
        // The button gets onSubmit directly, not submit, because its own enabled flag already
        // blocks clicks.
        PrimaryButton(
            text = stringResource(R.string.pak_activation_title),
            modifier = Modifier.fillMaxWidth().padding(top = spacing(3)),
            enabled = enabled,
            onClick = onSubmit,
        )
    }
}
