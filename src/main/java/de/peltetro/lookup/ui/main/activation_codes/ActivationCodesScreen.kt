/*
 * Shows the activation-code entry form and the list of activated paks, and turns the view model's
 * single pending event into at most one dialog. Text input, submission, pak clicks and dialog
 * buttons all call back into ActivationCodesViewModel, whose state drives each recomposition.
 * Every dialog's dismiss calls consumeEvent. The only confirm action that leaves the screen is the
 * login prompt, which navigates to the account tab and then to login.
 */
package de.peltetro.lookup.ui.main.activation_codes

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsStateWithLifecycle
import de.peltetro.lookup.ui.util.defaultPadding
import de.peltetro.lookup.ui.util.errorMessage
import activation.ActivationCodeForm
import activation.buildBoundToReaderMessage
import de.peltetro.lookup.ui.main.activation_codes.widget.addPakItems
import components.ScreenScaffold
import dialogs.ConfirmDialog
import dialogs.MessageDialog
import dialogs.ErrorDialog
import installations.InstallationLimitDialog
import de.peltetro.physician.R

/**
 * Screen for entering activation codes, listing the activated paks and showing the resulting dialogs.
 */
@Composable
fun ActivationCodesScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: ActivationCodesViewModel = hiltViewModel()
) {
    // Collected with the lifecycle-aware helper, so a changed pak list recomposes the screen and
    // adds or removes the pak rows below the form.
    val paks by model.activationCodes.collectAsStateWithLifecycle()

    ScreenScaffold(
        modifier,
        { Text(text = stringResource(id = R.string.pak_activation_title)) }
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item { Spacer(modifier = Modifier.height(16.dp)) }
            item {
                // The submit action is enabled only when the input is submittable and no request
                // is in progress, so the code cannot be submitted twice while a request runs.
                ActivationCodeForm(
                    Modifier.defaultPadding(),
                    model.state.code,
                    model::onCodeInputChanged,
                    model.state.password,
                    model::onPasswordInputChanged,
                    model.state.submittable && !model.state.isInProgress,
                    model::activateCode
                )
            }
            // Rows are added only for a non-empty list, and a tap on a row navigates to a route
            // built from that pak's code.
            if (paks.isNotEmpty()) {
                addPakItems(paks) { pak ->
                    navController.navigate(MainTab.activationCodeRoute(pak.code))
                }
            }
        }

        // At most one event is handled per composition, and any event not matched here falls to
        // the final branch and shows nothing.
        when (val event = model.state.event) {
            is ActivationCodesUiEvent.ActivationSuccessMessage -> {
                MessageDialog(
                    text = stringResource(id = event.message),
                    onDismiss = { model.consumeEvent() })
            }

            is ActivationCodesUiEvent.Error -> {
                // The message goes through the project's own errorMessage helper rather than the
                // Compose resource-id overload.
                ErrorDialog(
                    text = errorMessage(event.error),
                    onDismiss = { model.consumeEvent() })
            }

            is ActivationCodesUiEvent.Installations -> {
                // Confirming an installation deletes it but does not consume the event, so the
                // dialog stays open and shows the event's installations and loading flag.
                InstallationLimitDialog(
                    installations = event.installations,
                    isLoading = event.isLoading,
                    title = stringResource(id = R.string.activation_title_sessions),
                    limitTitle = stringResource(id = R.string.activation_details_limit_exceeded),
                    message = stringResource(id = R.string.pak_installations_deassociate_confirmation_message),
                    onConfirm = { installation ->
                        model.deleteInstallation(installation)
                    },
                    onDismiss = { model.consumeEvent() }
                )
            }

            is ActivationCodesUiEvent.PakBoundToReader -> {
                // Context is read only in this branch, where the readers' providers are localized.
                val context: Context = LocalContext.current
                MessageDialog(
                    text = buildBoundToReaderMessage(context, event.code, event.readers),
                    onDismiss = { model.consumeEvent() })
            }

            // Matched without "is", so Activated is a single object rather than a class carrying
            // data.
            ActivationCodesUiEvent.Activated -> {
                // On confirm the event is consumed first, and activateCode is then called again
                // with false.
                ConfirmDialog(
                    title = stringResource(R.string.pak_activation_binding_title),
                    text = stringResource(R.string.account_confirm_activate_in_pak_reader_mode_message),
                    onConfirm = {
                        model.consumeEvent()
                        model.activateCode(false)
                    },
                    onDismiss = { model.consumeEvent() })
            }

            is ActivationCodesUiEvent.ActivationMessage -> {
                // Both buttons consume the event, and only the confirm button, labelled as login,
                // leaves the screen.
                ConfirmDialog(
                    title = stringResource(id = R.string.pak_activation_title),
                    text = stringResource(id = event.message),
                    confirmText = stringResource(id = R.string.account_login),
                    onConfirm = {
                        model.consumeEvent()
                        navigateToAccount(navController)
                    },
                    cancelText = stringResource(id = R.string.pak_activation_not_now),
                    onDismiss = { model.consumeEvent() }
                )
            }

            else -> Unit
        }
    }
}

private fun navigateToAccount(navController: NavController) {
    // Switches to the account destination as a tab, popping back to the graph's start while saving
    // state, and restores any saved account state without stacking a second copy.
    navController.navigate("account") {
        popUpTo(navController.graph.startDestinationId) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
    // Runs after the tab switch so login lands on top of account, and any account/signup entry is
    // popped inclusively so signup is not left beneath login.
    navController.navigate("account/login") {
        popUpTo("account/signup") {
            inclusive = true
        }
        launchSingleTop = true
    }
}
