/*
 * Renders the change-password form and the dialog for its outcome. Every value comes from
 * ChangePasswordViewModel's form state, and each keystroke and submit goes back through the
 * model's methods. The model holds that state in Compose state, so each change recomposes this
 * screen. The confirm button and the keyboard Done action on the last field both call
 * changePassword. The resulting ChangePasswordState then picks which dialog shows, and dismissing
 * it clears that state through dismissDialog.
 */
package de.peltetro.lookup.ui.main.account.password

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.PrimaryButton
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.lookup.ui.main.account.password.ChangePasswordState.ErrorState
import de.peltetro.lookup.ui.main.account.password.ChangePasswordState.MismatchState
import de.peltetro.lookup.ui.main.account.password.ChangePasswordState.SuccessState
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.fontSizeResource
import de.peltetro.lookup.ui.util.isTablet
import de.peltetro.lookup.ui.util.screenContent
import de.peltetro.physician.R
import dialogs.InfoDialog
import dialogs.MessageDialog
import textfields.PasswordTextField

@Composable
fun ChangePasswordScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: ChangePasswordViewModel = hiltViewModel()
) {
    val focusManager = LocalFocusManager.current
    // One snapshot per recomposition; the field values, the loading flag and the dialog state
    // below all come from it.
    val form = model.state

    ScreenScaffold(modifier = modifier, topBar = {
        ScreenTopBar(title = stringResource(R.string.title_account),
            onNavigateUp = { navController.navigateUp() })
    }) {
        // Tablets get no extra horizontal padding here, while phones get space_x3 on each side.
        val px = if (isTablet()) 0.dp else dimensionResource(R.dimen.space_x3)
        Column(
            modifier = Modifier.screenContent(this).padding(horizontal = px),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(dimensionResource(R.dimen.space_x5)))

            Text(
                stringResource(R.string.account_change_password),
                fontSize = fontSizeResource(R.dimen.text_title),
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(dimensionResource(R.dimen.space_x4)))

            // The first two fields move focus to the next field on their keyboard action, so the
            // user can step through to the confirmation field.
            PasswordTextField(
                value = form.oldPassword, onValueChange = { model.onOldPasswordChanged(it) },
                label = stringResource(R.string.account_current_password_hint),
                focusDirection = FocusDirection.Next
            )
            Spacer(Modifier.height(dimensionResource(R.dimen.space_x4)))
            PasswordTextField(
                value = form.newPassword, onValueChange = { model.onNewPasswordChanged(it) },
                label = stringResource(R.string.account_new_password_hint),
                focusDirection = FocusDirection.Next
            )
            Spacer(Modifier.height(dimensionResource(R.dimen.space_x4)))
            // Done submits without clearing focus. This path needs no guard of its own, because
            // changePassword ignores the call while loading or when the input fails validation.
            PasswordTextField(
                value = form.confirmPassword,
                onValueChange = { model.onPasswordConfirmationChanged(it) },
                label = stringResource(R.string.account_confirm_new_password_hint),
                onDone = { model.changePassword() }
            )
            Spacer(Modifier.height(36.dp))
            // Enabled only while all three fields pass isInputValid and no request is in flight,
            // so a second tap cannot start another request. Focus is cleared before the request
            // starts.
            PrimaryButton(
                text = stringResource(R.string.common_confirm),
                enabled = model.isInputValid() && !form.isLoading,
                onClick = {
                    focusManager.clearFocus()
                    model.changePassword()
                })
        }
    }

    // The dialogs are drawn outside the scaffold, over the form; a null state falls to the else
    // branch and shows none.
    val state = form.state
    when (state) {
        is ErrorState -> {
            MessageDialog(
                message = errorMessage(state.error),
                onDismiss = { model.dismissDialog() }
            )
        }
        MismatchState -> {
            MessageDialog(
                message = stringResource(R.string.account_passwords_dont_match),
                onDismiss = { model.dismissDialog() }
            )
        }
        // Dismissing success both clears the state and navigates back, ending the flow. The error
        // and mismatch dialogs only clear the state, so the form stays as typed.
        SuccessState -> {
            InfoDialog(
                message = stringResource(R.string.account_change_password_successful_message),
                onDismiss = { model.dismissDialog(); navController.navigateUp() }
            )
        }
        else -> {}
    }

}
