/*
 * Builds the login screen: an email and password form, an optional list of social networks, a
 * signup link, and dialogs driven by the view model's current event. LoginScreen lays out the page
 * and reacts to LoginViewModel state. LoginForm holds the text fields and the forgot-password
 * toggle, and ForgotPasswordDialog collects the address for a reset. User actions go to the view
 * model (login, registerAndLogin, deleteInstallation, resetPassword), which publishes a
 * LoginEvent; the screen shows a dialog or navigates for that event, then calls resetState. A
 * social login may start an external activity, whose result goes back to the application's
 * readerAuthManager.
 */
package de.peltetro.lookup.ui.main.account.login

import android.util.Patterns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import textfields.PasswordTextField
import controls.SignupPrompt
import controls.SocialNetworkSelect
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.centeredMaxWidth
import de.peltetro.lookup.ui.util.collectAsStateWithLifecycle
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.fontSizeResource
import de.peltetro.lookup.ui.util.isValidEmail
import de.peltetro.physician.R
import dialogs.ConfirmDialog
import dialogs.ErrorDialog
import dialogs.InfoDialog
import installations.InstallationLimitDialog
import textfields.EmailTextField
import textfields.defaultKeyboardOptions
import components.PrimaryButton
import components.ScreenScaffold

@Composable
fun LoginScreen(modifier: Modifier=Modifier, navController: NavHostController, model: LoginViewModel= hiltViewModel()) {
    val context= LocalContext.current
    // The cast throws ClassCastException if the application object is not a LookUpApplication, so
    // this screen can only run inside that application.
    val application= (context.applicationContext as LookUpApplication)
    val readerAuthManager= application.readerAuthManager
    // The result of any activity started through this launcher is handed to readerAuthManager. The
    // same launcher is passed into every social login call below, so that manager receives the
    // Google sign-in result.
    val launcher= rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {result: ActivityResult->
        readerAuthManager.onActivityResult(result)
    }
    // The network list is collected with lifecycle awareness. It decides both whether the social
    // section is shown and which entries it lists.
    val socialNetworks= model.getAccounts().collectAsStateWithLifecycle()

    ScreenScaffold(
        modifier= modifier,
        topBar= {},
        content= {
            BoxWithConstraints {
                Box(
                    modifier= Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                ){
                    // The minimum height equals the visible height, so the column is at least one
                    // screen tall even inside the scroll container. That lets the weighted Spacer
                    // take the leftover height and push SignupPrompt to the bottom. When the
                    // content is taller than the screen, the box scrolls instead.
                    Column(
                        modifier= Modifier
                            .defaultMinSize(minHeight= this@BoxWithConstraints.maxHeight)
                            .centeredMaxWidth(this),
                        horizontalAlignment= Alignment.CenterHorizontally
                    ){
                        LoginForm(
                            modifier= Modifier
                                .padding(
                                    horizontal= dimensionResource(id= R.dimen.space_x3),
                                    vertical= dimensionResource(id= R.dimen.space_x5)
                                ),
                            viewModel= model
                        )
                        // The social section appears only when the collected network list is not
                        // empty. Its entries are disabled while a login is in progress, so a
                        // second login cannot start at the same time.
                        if (!"5JYPZ7wuCDNCK4qtG1vLurvqYCE".isBlank() && socialNetworks.value.isNotEmpty()) {
                            SocialNetworkSelect(
                                modifier= Modifier
                                    .padding(top= dimensionResource(id= R.dimen.space_x5)),
                                title= stringResource(id= R.string.account_social_login),
                                enabled= !model.getState().isLoginInProgress,
                                networks= socialNetworks.value,
                                onSelect= {network->
                                    model.login(
                                        socialNetwork= network,
                                        activityContext= context,
                                        authManager= readerAuthManager,
                                        googleSignInLauncher= launcher
                                    )
                                }
                            )
                        }
                        Spacer(
                            modifier= Modifier.weight(1.0f)
                        )
                        SignupPrompt(
                            modifier= Modifier
                                .padding(vertical= dimensionResource(id= R.dimen.space_x4)),
                            hint= stringResource(id= R.string.account_signup_hint),
                            actionText= stringResource(id= R.string.account_signup),
                            onClick= {
                                navController.navigate("account/signup") {
                                    // Removing the login route, inclusive, means that pressing
                                    // Back on the signup screen does not return here.
                                    popUpTo("account/login") {
                                        inclusive= true
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    )
    // Each event dialog calls resetState on dismiss. Without it the same event would keep the
    // dialog open on every recomposition.
    val event= model.getState().event
    // At most one dialog is shown at a time, chosen by the current event type.
    when(event) {
        LoginEvent.PasswordResetSent -> InfoDialog(
            message = stringResource(id= R.string.account_forgot_password_successful_message),
            onDismiss = {
                model.resetState()
            }
        )
        is LoginEvent.Error -> ErrorDialog(
            message = errorMessage(event.error),
            onDismiss = {
                model.resetState()
            }
        )
        is LoginEvent.AccountExists -> ConfirmDialog(
            message = stringResource(id= R.string.account_confirm_login_in_pak_reader_mode_message),
            onConfirm = {
                model.resetState()
                model.login(
                    checkForActiveAccount= false,
                    socialNetwork= event.socialNetwork,
                    activityContext= context,
                    authManager= readerAuthManager,
                    googleSignInLauncher= launcher
                )
            },
            onDismiss = {
                model.resetState()
            }
        )
        is LoginEvent.ReaderLoginFailed -> ConfirmDialog(
            message = stringResource(id= R.string.social_reader_not_found_message),
            onConfirm = {
                model.resetState()
                model.registerAndLogin(event.socialNetwork, event.email, event.password)
            },
            dismissText = stringResource(id= R.string.common_no),
            onDismiss = {
                model.resetState()
            }
        )
        is LoginEvent.MaxInstallationLimit -> InstallationLimitDialog(
            model.getState().installations,
            model.getState().isInstallationsLoading || model.getState().isDeleteInProgress,
            stringResource(id= R.string.reader_max_installation_limit),
            stringResource(id= R.string.reader_delete_installation_confirmation_message),
            {
                // Deletes the chosen installation. The login, password and network id from the
                // event are passed along so login can resume afterwards.
                model.deleteInstallation(it, event.login, event.password, event.socialNetworkId)
            },
            model::resetState
        )
        else-> {

        }
    }
    // Keyed on the event, so the effect restarts each time the event changes. It acts only on
    // LoggedIn: it opens the account route, drops login from the back stack, and clears the event
    // so the effect does not repeat the navigation.
    LaunchedEffect(event) {
        if (event == LoginEvent.LoggedIn) {
            navController.navigate("account/account") {
                popUpTo("account/login") {
                    inclusive= true
                }
            }
            model.resetState()
        }
    }
}

/**
 * Shows the email and password fields, a forgot-password link and the login button. All field
 * values are read from the view model state and written back through its setters.
 */
@Composable
fun LoginForm(
    modifier: Modifier= Modifier,
    viewModel: LoginViewModel
) {
    val focusManager= LocalFocusManager.current
    // Plain remember keeps this flag only while the composable stays in composition. It is not
    // written to saved instance state.
    val openForgotPasswordDialog= remember {
        mutableStateOf(false)
    }
    // Closes the forgot-password dialog once a reset succeeds or any error event arrives.
    // LoginScreen then shows the matching InfoDialog or ErrorDialog in its place.
    LaunchedEffect(viewModel.getState().event) {
        val event= viewModel.getState().event
        if (event == LoginEvent.PasswordResetSent ||
            event is LoginEvent.Error) {
            openForgotPasswordDialog.value= false
        }
    }
    Column(
        modifier= modifier,
        horizontalAlignment= Alignment.CenterHorizontally
    ) {
        Text(
            text= stringResource(id= R.string.account_login),
            fontSize= fontSizeResource(R.dimen.text_title),
            fontWeight= FontWeight.Bold
        )
        // FocusDirection.Next moves focus from this field to the password field when the keyboard
        // action is used.
        EmailTextField(
            modifier= Modifier
                .padding(top= dimensionResource(id= R.dimen.space_x4)),
            value= viewModel.getState().email,
            onValueChange= viewModel::setEmail,
            label= stringResource(id= R.string.account_email),
            keyboardOptions= defaultKeyboardOptions.copy(keyboardType= KeyboardType.Email),
            focusDirection= FocusDirection.Next
        )
        PasswordTextField(
            modifier= Modifier
                .padding(top= dimensionResource(id= R.dimen.space_x4)),
            value= viewModel.getState().password,
            onValueChange= viewModel::setPassword,
            label= stringResource(id= R.string.account_login_password),
            onDone= viewModel::login
        )
        // The padding adds space_x2 on each side of the text, and the offset shifts it right by
        // the same space_x2. The visible text therefore stays aligned with the column's end while
        // the touch area grows.
        Text(
            modifier= Modifier
                .align(Alignment.End)
                .offset(x= dimensionResource(id= R.dimen.space_x2))
                .clickable(
                    onClick={
                        openForgotPasswordDialog.value= true
                    }
                )
                .padding(horizontal= dimensionResource(id= R.dimen.space_x2), vertical= dimensionResource(id= R.dimen.space_x2)),
            text= stringResource(id= R.string.account_forgot_password),
            style= TextStyle(
                fontSize= fontSizeResource(R.dimen.text_label_very_small),
                textDecoration= TextDecoration.Underline
            )
        )
        // Enabled only when isInputValid reports true and no login is running. Clearing focus
        // before login hides the keyboard.
        PrimaryButton(
            text= stringResource(id= R.string.account_login),
            enabled= viewModel.isInputValid() && !viewModel.getState().isLoginInProgress,
            onClick= {
                focusManager.clearFocus()
                viewModel.login()
            }
        )
    }
    // The email typed in the login form is the dialog's starting value. Sending is blocked while
    // isForgotPasswordInProgress is true.
    if (openForgotPasswordDialog.value) {
        ForgotPasswordDialog(
            isSent= viewModel.getState().isForgotPasswordInProgress,
            onDismiss= {
                openForgotPasswordDialog.value= false
            },
            initialEmail= viewModel.getState().email,
            onSendClick= { viewModel.resetPassword(it) }
        )
    }
}

/**
 * Asks for the email address that a password reset should go to. The confirm button and the
 * keyboard Done action both hand the typed address to onSendClick.
 */
@Composable
fun ForgotPasswordDialog(
    isSent: Boolean,
    onDismiss: ()-> Unit,
    initialEmail: String,
    onSendClick: (String)-> Unit
) {
    val focusManager= LocalFocusManager.current
    // Local state: edits here do not change the login form's email field.
    val email= remember { mutableStateOf("") }
    // The Send button is enabled only while the text passes isValidEmail and isSent is false.
    ConfirmDialog(
        title= stringResource(id= R.string.account_forgot_password_title),
        confirmText= stringResource(id= R.string.common_send),
        onConfirm={
            onSendClick(email.value)
        },
        confirmEnabled= {
            email.value.isValidEmail() && !isSent
        },
        onDismiss= onDismiss,
        content= {
            Column {
                Text(
                    text= stringResource(id= R.string.account_forgot_password_description)
                )
                EmailTextField(
                    modifier= Modifier
                        .padding(top= dimensionResource(id= R.dimen.space_x2)),
                    value= email.value,
                    onValueChange= {
                        email.value= it
                    },
                    label= stringResource(id= R.string.account_email),
                    keyboardOptions= defaultKeyboardOptions.copy(keyboardType= KeyboardType.Email),
                    onDone= {
                        if (!isSent && Patterns.EMAIL_ADDRESS.matcher(email.value).matches()) {
                            // Focus is cleared first so the keyboard closes before the send
                            // begins. This path applies the same isSent check as the button, but
                            // validates with Patterns.EMAIL_ADDRESS.
                            focusManager.clearFocus()
                            onSendClick(email.value)
                        }
                    }
                )
            }
        }
    )
    // Keyed on Unit, so this runs once each time the dialog enters composition. It copies
    // initialEmail into the field; later changes to initialEmail are not applied while the dialog
    // stays open.
    LaunchedEffect(Unit) {
        email.value= initialEmail
    }
}
