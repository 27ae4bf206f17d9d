/*
 * Composes the account screen from the view model's account data, its validity flag and its plain
 * state, and keeps two dialog flags of its own: the installation picked for removal, and whether
 * the delete-account dialog is open. Actions go straight to the view model, which answers through
 * state.message. An error stays on screen as a dialog until it is cleared; every other message is
 * handled in an effect that clears it first and then navigates or opens a browser.
 */
package de.peltetro.lookup.ui.main.account.account

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.account.widget.AccountWidget
import app.annotations.NavigationMode
import app.model.Installation
import components.PrimaryButton
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.lookup.AppConfig
import de.peltetro.lookup.ui.util.collectAsStateWithLifecycle
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.screenContent
import de.peltetro.physician.R
import dialogs.ConfirmDialog
import dialogs.ErrorDialog
import textfields.PasswordTextField

/**
 * The logged-in reader's account: the reader with the menu of account actions (account page,
 * change password, delete account), the reader's installations, each of which can be removed,
 * and logout. Leaving the account (logout, deletion, a reader no longer logged in here) opens the
 * login screen.
 */
@Composable
fun AccountScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: AccountViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val accountData by model.getAccountData().collectAsStateWithLifecycle()
    val accountValid by model.getAccountValid().collectAsStateWithLifecycle()
    val state = model.getState()
    // remember keeps these flags across recompositions, but not once the screen leaves the
    // composition.
    var isDeleteAccountOpen by remember { mutableStateOf(false) }
    // Non-null while the remove-installation dialog is open; the dialog names this installation.
    var installationToRemove by remember { mutableStateOf<Installation?>(null) }

    // Keyed on Unit, the validity check starts once when the screen enters the composition, not on
    // each recomposition.
    LaunchedEffect(Unit) { model.initAccountValidationCheck() }

    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = stringResource(R.string.title_account)) },
    ) {
        val space = dimensionResource(R.dimen.space_x3)
        LazyColumn(modifier = Modifier.screenContent(this)) {
            item {
                // The widget expands only while the account is valid, and shows its menu only when
                // the navigation mode is NONE.
                AccountWidget(
                    accountData = accountData,
                    isExpanded = accountValid,
                    showMenu = AppConfig.navigationMode == NavigationMode.NONE,
                    onAccountManagementClick = model::showAccountManagementPage,
                    onChangePasswordClick = { navController.navigate("account/account/changePassword") },
                    onDeleteAccountClick = { isDeleteAccountOpen = true },
                )
            }
            // The heading appears only if there is at least one installation; with none, the list
            // goes straight to the logout button.
            if (state.installations.isNotEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.account_installations),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = space, vertical = space),
                    )
                }
            }
            // The row's delete button only picks the installation; the removal waits for the
            // confirmation dialog below.
            items(state.installations) { installation ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = space),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(installation.name, modifier = Modifier.weight(1f))
                    TextButton(onClick = { installationToRemove = installation }) {
                        Text(stringResource(R.string.common_delete))
                    }
                }
            }
            item {
                // Disabled while a logout runs, so further taps do not start a second one.
                PrimaryButton(
                    text = stringResource(R.string.account_logout),
                    enabled = !state.isLoggingOut,
                    onClick = model::logout,
                    modifier = Modifier.padding(space),
                )
            }
        }
    }

    // The installation is captured before the flag is reset, so the dialog closes first and the
    // deletion still gets the right installation.
    installationToRemove?.let { installation ->
        ConfirmDialog(
            message = stringResource(R.string.account_remove_installation_message, installation.name),
            confirmText = stringResource(R.string.common_delete),
            onConfirm = {
                installationToRemove = null
                model.deleteInstallation(installation)
            },
            onDismiss = { installationToRemove = null },
        )
    }

    if (isDeleteAccountOpen) {
        // Remembered inside the if, so the typed password is dropped when the dialog closes and is
        // empty the next time it opens.
        var password by remember { mutableStateOf("") }
        // Confirm stays disabled until a password is typed, and while a deletion is already
        // running.
        ConfirmDialog(
            title = stringResource(R.string.account_delete_account),
            message = stringResource(R.string.account_delete_account_message),
            confirmText = stringResource(R.string.common_delete),
            confirmEnabled = { password.isNotEmpty() && !state.isDeleting },
            onConfirm = {
                isDeleteAccountOpen = false
                model.deleteAccount(password)
            },
            onDismiss = { isDeleteAccountOpen = false },
            content = {
                PasswordTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = stringResource(R.string.account_login_password),
                )
            },
        )
    }

    // Drawn on each recomposition while the message is an Error, so the dialog stays until
    // clearMessage resets it.
    when (val message = state.message) {
        is AccountMessage.Error -> ErrorDialog(
            message = errorMessage(message.error),
            onDismiss = model::clearMessage,
        )
        else -> Unit
    }

    // Messages that leave the screen are acted on once, then cleared.
    LaunchedEffect(state.message) {
        when (val message = state.message) {
            // Each of these four ends the session here, so login replaces the screen; the
            // inclusive popUpTo takes account/account off the back stack, and Back does not return
            // to it.
            AccountMessage.Cleared, AccountMessage.LoggedOut, AccountMessage.NotLoggedIn, AccountMessage.NoAccount -> {
                // Cleared before navigating, so the message is not acted on again if the effect
                // runs once more.
                model.clearMessage()
                navController.navigate("account/login") {
                    popUpTo("account/account") { inclusive = true }
                }
            }
            is AccountMessage.OpenManagement -> {
                // ACTION_VIEW hands the URL to whichever app on the device handles it.
                model.clearMessage()
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(message.url)))
            }
            else -> Unit
        }
    }
}
