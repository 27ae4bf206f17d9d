/*
 * Holds the login screen content as a stored composable lambda that calls LoginScreen.
 */
package app.ui.login

import androidx.compose.runtime.Composable
import app.ui.components.LoginScreen

internal object LoginScreenComposables {
    val loginScreenContent =
        @Composable {
            LoginScreen()
        }
}
