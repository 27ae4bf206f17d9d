/*
 * Builds the sign-up screen: a form for email and a password entered twice, an optional row of
 * social networks, and a link to the login screen, all reading their values from
 * SignUpViewModel.getState() on each recomposition. User input goes to the view model's setters
 * and its signUp or signUpWithSocialNetwork calls. The view model reports outcomes through the
 * state's event, which this screen maps to dialogs or navigation. Every dialog's dismiss path
 * calls clearError. Leaving for login or account removes the sign-up route from the back stack.
 */
package de.peltetro.lookup.ui.main.account.signup

import accountcomponents.ConditionsText
import controls.SignupPrompt
import textfields.PasswordTextField
import controls.SocialNetworkSelect
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.PrimaryButton
import components.ScreenScaffold
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsLifecycleState
import de.peltetro.lookup.ui.util.centeredMaxWidth
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R
import dialogs.ConfirmDialog
import dialogs.ErrorDialog
import dialogs.InfoDialog
import installations.InstallationLimitDialog
import textfield.InputTextField
import textfields.defaultKeyboardOptions

@Composable
fun SignUpScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: SignUpViewModel = hiltViewModel(),
) {
    // The application context is cast straight to LookUpApplication, so this screen only works
    // inside that application class; any other type throws ClassCastException here.
    val context = LocalContext.current
    val application = context.applicationContext as LookUpApplication
    val authManager = application.readerAuthManager
    // The launcher is registered once per composition and sends every activity result to the
    // reader auth manager. It is handed to the view model on social sign-up, so a result started
    // there comes back to that same auth manager.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> authManager.onActivityResult(result) }
    // Collecting with collectAsLifecycleState keeps the network list current while the screen is
    // shown. An empty list hides the social section entirely.
    val networks by viewModel.getSocialNetworks().collectAsLifecycleState()

    ScreenScaffold(
        modifier.fillMaxSize(),
        {},
    ) {
        // BoxWithConstraints is needed only for maxHeight, which the column below uses as its
        // minimum height.
        BoxWithConstraints {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                // The column's minimum height is the visible height. When the content is short,
                // the weighted Spacer fills the gap and pins the login prompt to the bottom. When
                // the content is taller, the surrounding Box scrolls instead.
                Column(
                    modifier = Modifier
                        .defaultMinSize(minHeight = this@BoxWithConstraints.maxHeight)
                        .centeredMaxWidth(this),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    SignUpForm(
                        modifier = Modifier
                            .padding(
                                horizontal = dimensionResource(R.dimen.space_x3),
                                vertical = dimensionResource(R.dimen.space_x5),
                            ),
                        navController = navController,
                        viewModel = viewModel,
                    )
                    // Social sign-up is only offered when an app id is configured
                    if ("YOUR_APP_ID".isNotBlank() && networks.isNotEmpty()) {
                        // The network buttons are disabled while any sign-up is running, so a
                        // second request cannot start from this row. The chosen network is passed
                        // on together with the auth manager, context and launcher the view model
                        // needs.
                        SocialNetworkSelect(
                            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x5)),
                            title = stringResource(R.string.account_social_signup),
                            enabled = viewModel.getState().signUpInProgress.not(),
                            networks = networks,
                        ) { network ->
                            viewModel.signUpWithSocialNetwork(
                                network = network,
                                readerAuthManager = authManager,
                                context = context,
                                googleLauncher = launcher,
                            )
                        }
                    }
                    // Weight 1 takes all space left over inside the minimum height from the
                    // column; with no spare space it shrinks to zero.
                    Spacer(Modifier.weight(1f))
                    // The prompt action replaces sign-up with login instead of stacking login on
                    // top of it.
                    SignupPrompt(
                        modifier = Modifier.padding(vertical = dimensionResource(R.dimen.space_x4)),
                        hint = stringResource(R.string.account_login_hint),
                        actionText = stringResource(R.string.account_login),
                    ) { navController.navigateToLogin() }
                }
            }
        }
    }

    // Dialogs are drawn after the scaffold so they sit over the form. Every dismiss path calls
    // clearError, which clears the status so the dialog is not shown again on the next
    // recomposition.
    val status = viewModel.getState().event
    // Events not listed here, including SignUpSucceeded, draw nothing; success is handled by the
    // effect below.
    when (status) {
        SignUpEvent.PasswordsDontMatch -> ErrorDialog(
            message = stringResource(R.string.account_passwords_dont_match),
            onDismiss = { viewModel.clearError() },
        )

        is SignUpEvent.SignUpError -> ErrorDialog(
            message = errorMessage(status.error),
            onDismiss = { viewModel.clearError() },
        )

        // Dismissing the activation notice both clears the event and leaves for login, because the
        // account cannot be used before activation.
        SignUpEvent.ActivationMailSent -> InfoDialog(
            message = stringResource(R.string.account_signup_activation_mail_send_message),
            onDismiss = {
                viewModel.clearError()
                navController.navigateToLogin()
            },
        )

        // Confirming goes to login. Declining, via the no button, only clears the event and keeps
        // the filled form.
        SignUpEvent.ReaderAlreadyExists -> {
            val message = stringResource(R.string.reader_already_exists_message)
            val dismissText = stringResource(R.string.common_no)
            ConfirmDialog(
                message = message,
                onConfirm = {
                    viewModel.clearError()
                    navController.navigateToLogin()
                },
                dismissText = dismissText,
                onDismiss = { viewModel.clearError() },
            )
        }

        is SignUpEvent.SocialReaderAlreadyExists -> {
            // Confirming first clears the status, then logs in with the network, login and display
            // name kept in this status instance. The lambda captured them, so clearing the state does
            // not lose them.
            val message = stringResource(R.string.social_reader_already_exists_message)
            val dismissText = stringResource(R.string.common_no)
            // Declining only clears the event, leaving the user on the form with no social login
            // attempted.
            ConfirmDialog(
                message = message,
                onConfirm = {
                    viewModel.clearError()
                    viewModel.login(status.socnet, status.login, status.displayName)
                },
                dismissText = dismissText,
                onDismiss = { viewModel.clearError() },
            )
        }

        is SignUpEvent.MaxInstallationsReached -> InstallationLimitDialog(
            installations = viewModel.getState().installations,
            isLoading = viewModel.getState().isDeleteInProgress || viewModel.getState().isInstallationsLoading,
            title = stringResource(R.string.reader_max_installation_limit),
            message = stringResource(R.string.reader_delete_installation_confirmation_message),
            onConfirm = { viewModel.deleteInstallation(it, status.login, status.userProviderId) },
            onDismiss = viewModel::clearError,
        )

        else -> Unit
    }

    // Keyed on status, the effect restarts each time the event changes. Navigation runs here, not
    // in the composition body, so it happens once per change rather than on every recomposition.
    // Clearing the event first stops a later recomposition from seeing success again.
    LaunchedEffect(status) {
        if (status == SignUpEvent.SignUpSucceeded) {
            viewModel.clearError()
            navController.navigateToAccount()
        }
    }
}

/**
 * Shows the title, the three input fields, the conditions text and the submit button. Each field
 * writes through a view model setter and displays the value from getState().
 */
@Composable
fun SignUpForm(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: SignUpViewModel,
) {
    // Used only by the button, to take focus off the text fields before sign-up begins.
    val focusManager = LocalFocusManager.current
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.account_signup),
            fontSize = textSizeResource(R.dimen.text_title),
            fontWeight = FontWeight.Bold,
        )
        // The email keyboard type changes only the soft keyboard layout. FocusDirection.Next moves
        // focus to the password field.
        InputTextField(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x4)),
            value = viewModel.getState().email,
            onValueChange = viewModel::setEmail,
            label = stringResource(R.string.account_email),
            keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Email),
            focusDirection = FocusDirection.Next,
        )
        PasswordTextField(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x4)),
            value = viewModel.getState().password,
            onValueChange = viewModel::setPassword,
            label = stringResource(R.string.account_signup_password),
            focusDirection = FocusDirection.Next,
        )
        // The IME done action on the confirmation field calls signUp directly. The button's
        // enabled check does not apply to this path.
        PasswordTextField(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x4)),
            value = viewModel.getState().passwordConfirmation,
            onValueChange = viewModel::setConfirmPassword,
            label = stringResource(R.string.account_signup_confirm_password),
            onDone = viewModel::signUp,
        )
        // The titles are resolved here because stringResource can only run during composition, not
        // inside the click lambdas that use them.
        val termsTitle = stringResource(R.string.account_signup_conditions_terms_popup_title)
        val privacyTitle = stringResource(R.string.account_signup_conditions_privacy_popup_title)
        // conditions takes the state's hasTerms flag. Each link opens a legal document route built
        // with "account" and the matching title.
        ConditionsText(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x4)),
            conditions = viewModel.getState().hasTerms,
            onTermsClick = {
                navController.navigate(MainTab.legalWithTitleRoute(MainTab.LegalDocument.TermsOfUse, "account", termsTitle))
            },
            onPrivacyClick = {
                navController.navigate(MainTab.legalWithTitleRoute(MainTab.LegalDocument.Privacy, "account", privacyTitle))
            },
        )
        // The button is enabled only when isFormValid returns true and no sign-up is running. With
        // an empty or invalid form it stays disabled.
        PrimaryButton(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x5)),
            text = stringResource(R.string.account_signup),
            enabled = viewModel.isFormValid() && !viewModel.getState().signUpInProgress,
            onClick = {
                focusManager.clearFocus()
                viewModel.signUp()
            },
        )
    }
}

/**
 * Popping up to account/signup inclusive removes sign-up from the back stack, so pressing back
 * from the account screen does not return to the form.
 */
private fun NavController.navigateToAccount() {
    navigate("account/account") {
        popUpTo("account/signup") { inclusive = true }
    }
}

/**
 * Same popping rule as navigateToAccount, so going back from login skips the sign-up form.
 */
private fun NavController.navigateToLogin() {
    navigate("account/login") {
        popUpTo("account/signup") { inclusive = true }
    }
}
