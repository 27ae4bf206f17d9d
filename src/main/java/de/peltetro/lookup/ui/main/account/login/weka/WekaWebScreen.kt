/*
 * Shows a login web page in an embedded WebView and catches the redirect that returns with the
 * custom "lookup" scheme, passing its user, ifv and token query values to the view model. The top
 * bar's back action steps back through the web history first and leaves the screen only when there
 * is none. Once the view model reports LoggedIn, the screen moves to "account/account" and drops
 * "account/login" from the back stack.
 */
package de.peltetro.lookup.ui.main.account.login.weka

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState
import de.peltetro.physician.R
import components.ScreenScaffold
import components.ScreenTopBar

@Composable
fun WekaWebScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    url : String,
    model: WekaWebViewModel = hiltViewModel()
) {
    // Keyed on Unit, so the source URL is logged once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit){
        Log.d("WekaWebScreen", "source url - $url")
    }
    val state = rememberWebViewState(url)
    val navigator = rememberWebViewNavigator()

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            ScreenTopBar(
                title = stringResource(R.string.title_account),
                onBack = {
                    if (navigator.canGoBack){
                        // canGoBack follows the WebView's own history, so earlier web pages are
                        // revisited before the screen is left.
                        navigator.navigateBack()
                    }else{
                        navController.navigateUp()
                    }
                }
            )
        }
    ) {
        WebView(
            state = state,
            modifier = Modifier.fillMaxSize(),
            navigator = navigator,
            onCreated = {
                it.settings.javaScriptEnabled = true
            },
            client = remember {
                // Wrapped in remember so one client instance survives recompositions instead of a
                // new client being built each time.
                object : AccompanistWebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        // the query may carry the login token, so it is left out of the log
                        Log.d("WekaWebScreen", "redirection to: ${request.url.buildUpon().clearQuery().build()}")
                        // Returning true keeps the WebView from loading the custom-scheme URL
                        // itself; a missing parameter becomes an empty string before login is
                        // called.
                        if (request.url.scheme == "lookup") {
                            //we arrived back from our login at weka - add the user data to the account
                            val user = request.url.getQueryParameter("user") ?: ""
                            val ifv = request.url.getQueryParameter("ifv") ?: ""
                            val token = request.url.getQueryParameter("token") ?: ""
                            Log.d("WekaWebScreen", "user - $user")
                            Log.d("WekaWebScreen", "ifv - $ifv")

                            model.login(user, ifv, token)
                            return true
                        }
                        //prevent the webview from opening the external browser - we only want intercept there
                        return false
                    }

                }
            }
        )
    }

    //check if we're logged in and can now navigate to our account
    val accountState = model.accountState().value
    // Keyed on accountState, so the check runs again each time the state value changes.
    LaunchedEffect(accountState) {
        if (accountState == AccountState.LoggedIn) {
            navController.navigate("account/account") {
                // The inclusive pop removes the login route, so going back from the account screen
                // does not return here.
                popUpTo("account/login") { inclusive = true }
            }
        }
    }
}
