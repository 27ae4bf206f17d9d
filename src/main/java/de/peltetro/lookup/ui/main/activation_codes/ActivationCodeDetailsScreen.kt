/*
 * Shows one activation code's details: a status line with action buttons, the installations tied
 * to the code, and dialogs for confirming deactivation, confirming removal of an installation,
 * errors, the installation limit and a code bound to another reader. The view model supplies the
 * code through pakFlow and everything else through uiState, whose event field picks which dialog
 * appears; dismissing those dialogs calls consumeEvent. Three remembered states hold local
 * choices: the selected installation, the installation awaiting removal confirmation, and whether
 * the deactivation alert is open. When the event becomes ActivationSucceeded the screen navigates
 * up.
 */
package de.peltetro.lookup.ui.main.activation_codes

import de.peltetro.lookup.ui.main.activation_codes.widget.DeactivationConfirmationAlert
import activation.PakActions
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import components.ScreenScaffold
import components.TopBarIconButton
import components.TopBar
import components.installationItems
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesEvent.ActivationCodesIdle
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesEvent.ActivationSucceeded
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesEvent.ErrorEvent
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesEvent.PakIsBoundToAnotherReader
import de.peltetro.lookup.ui.util.collectAsLifecycleState
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.scaledDp
import de.peltetro.lookup.ui.util.textUnitResource
import de.peltetro.physician.R
import dialogs.DeassociationConfirmationAlert
import dialogs.ErrorDialog
import dialogs.MessageDialog
import installations.InstallationLimitDialog
import activation.buildBoundToReaderMessage
import app.model.Installation
import app.model.PakState
import androidx.navigation.NavController

@Composable
fun ActivationCodeDetailsScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: ActivationCodeDetailsViewModel = hiltViewModel(),
) {
    // Read through readDetails at each use, so the title, the status item and the deactivation
    // alert all follow the latest code; null means no code is known yet.
    val details = viewModel.pakFlow.collectAsLifecycleState()
    val selectedInstallation = remember { mutableStateOf<Installation?>(null) }

    ScreenScaffold(
        modifier,
        {
            TopBar(
                title = readDetails(details)?.code.orEmpty(),
                actions = listOf<@Composable () -> Unit>({
                    TopBarIconButton(
                        R.drawable.ic_cross,
                        onClick = { navController.navigateUp() },
                    )
                }),
            )
        },
    ) {
        // Set to true only by the secondary action on an activated code; set back to false by the
        // alert's dismiss callback.
        val dialogFlag = remember { mutableStateOf(false) }
        val pendingInstallation = remember { mutableStateOf<Installation?>(null) }

        LazyColumn(
            modifier = Modifier.background(MaterialTheme.colors.surface).fillMaxSize(),
        ) {
            // The status item is emitted only when details is non-null, so a null code leaves just
            // the installation list.
            readDetails(details)?.let { pak ->
                item {
                    renderInstallationItem(viewModel, pak, dialogFlag)
                }
            }

            // The first lambda stores the tapped installation as selected; the second stores it as
            // pending, which opens the removal confirmation below.
            installationItems(
                viewModel.uiState.installations,
                R.string.activation_title_sessions,
                viewModel.uiState.isInstallationsLoading,
                readSelectedInstallation(selectedInstallation),
                true,
                { writeSelectedInstallation(selectedInstallation, it) },
                { writePendingInstallation(pendingInstallation, it) },
            )
        }

        // The alert also needs a non-null code; if details turns null while the flag is true,
        // nothing is shown but the flag stays set.
        if (readDialogFlag(dialogFlag)) {
            readDetails(details)?.let { pak ->
                DeactivationConfirmationAlert(
                    pak,
                    { viewModel.removePak(pak) },
                    { writeDialogFlag(dialogFlag, false) },
                )
            }
        }

        // A non-null pending installation opens the confirmation; confirming calls
        // deleteInstallation, dismissing clears both the pending and the selected installation.
        val installationToDelete = readPendingInstallation(pendingInstallation)
        if (installationToDelete != null) {
            DeassociationConfirmationAlert(
                stringResource(
                    R.string.pak_installations_deassociate_confirmation_message,
                ),
                {
                    viewModel.deleteInstallation(installationToDelete)
                },
                {
                    writePendingInstallation(pendingInstallation, null)
                    writeSelectedInstallation(selectedInstallation, null)
                },
            )
        }

        val event = viewModel.uiState.event
        // Only three event types open a dialog; every other value, including ActivationSucceeded,
        // falls to the else branch and shows nothing here.
        when (event) {
            is ErrorEvent -> {
                ErrorDialog(
                    errorMessage(event.error),
                    onDismiss = viewModel::consumeEvent,
                )
            }

            is ActivationCodesIdle -> {
                // This dialog gets the same installation list and loading flag as the list above
                // and deletes installations directly through the view model.
                InstallationLimitDialog(
                    viewModel.uiState.installations,
                    viewModel.uiState.isInstallationsLoading,
                    stringResource(
                        R.string.activation_details_limit_exceeded,
                    ),
                    stringResource(R.string.pak_installations_deassociate_confirmation_message),
                    viewModel::deleteInstallation,
                    viewModel::consumeEvent,
                )
            }

            is PakIsBoundToAnotherReader -> {
                // buildBoundToReaderMessage needs a Context to build its text from the code and
                // the list of readers.
                val context = LocalContext.current
                MessageDialog(
                    buildBoundToReaderMessage(
                        context,
                        event.code,
                        event.readers,
                    ),
                    onDismiss = { viewModel.consumeEvent() },
                )
            }

            else -> Unit
        }

        // Leave the screen once the activation has succeeded.
        LaunchedEffect(event) {
            // Keyed on event, the effect restarts only when the event changes, so navigateUp runs
            // once per change to ActivationSucceeded rather than on every recomposition.
            if (event == ActivationSucceeded) {
                navController.navigateUp()
            }
        }
    }
}

/**
 * These helpers only read or write the value of a state holder; a read inside a composable
 * subscribes that composable to later changes.
 */
private fun readDetails(
    state: State<PakState?>,
): PakState? = state.value

private fun readSelectedInstallation(
    state: MutableState<Installation?>,
): Installation? = state.value

private fun writeSelectedInstallation(
    state: MutableState<Installation?>,
    value: Installation?,
) {
    state.value = value
}

private fun writeDialogFlag(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readDialogFlag(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writePendingInstallation(
    state: MutableState<Installation?>,
    value: Installation?,
) {
    state.value = value
}

private fun readPendingInstallation(
    state: MutableState<Installation?>,
): Installation? = state.value

/**
 * Renders the status message and the action buttons for one code; dialogFlag is the same state the
 * screen uses to show the deactivation alert.
 */
@Composable
private fun renderInstallationItem(
    viewModel: ActivationCodeDetailsViewModel,
    pak: PakState,
    dialogFlag: MutableState<Boolean>,
) {
    Column {
        val fontSize = textUnitResource(R.dimen.text_label_small)
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaledDp(3),
                    end = scaledDp(3),
                    top = scaledDp(3),
                    bottom = scaledDp(2),
                ),
            text = viewModel.getStatusMessage(LocalContext.current, pak),
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            lineHeight = fontSize * 1.6666666f,
        )
        // The primary button appears only when canReactivate is true and the secondary only when
        // canDelete is true; both follow isActionInProgress for their loading state.
        PakActions(
            isLoading = viewModel.uiState.isActionInProgress,
            showButton = viewModel.canReactivate(pak),
            onButtonClick = { viewModel.activatePak(pak) },
            showSecondaryButton = viewModel.canDelete(pak),
            onSecondaryButtonClick = {
                // An active pak asks for confirmation before it is removed.
                if (pak.isActivated) {
                    // For an active code this only opens the alert, and removal waits for
                    // confirmation; an inactive code is removed at once on the next branch.
                    writeDialogFlag(dialogFlag, true)
                } else {
                    viewModel.removePak(pak)
                }
            },
        )
    }
}
