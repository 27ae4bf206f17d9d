/*
 * Shows a login page and reacts to the login state held by WekaLoginViewModel. A scrollable,
 * centered column holds a title, a divider, an info text and a login button that calls
 * model.login. After layout, an Error state adds an ErrorDialog, and a Success state, handled in a
 * LaunchedEffect, navigates to a route built from the success data. Both paths then call
 * model.resetState.
 */
package de.peltetro.lookup.ui.main.account.login.weka

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.centeredMaxWidth
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.lookup.ui.util.textSize
import de.peltetro.physician.R
import dialogs.ErrorDialog
import widgets.ActionButton
import widgets.HorizontalLine
import components.ScreenScaffold

@Composable
fun WekaLoginScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: WekaLoginViewModel = hiltViewModel()
) {
    // Read once per composition, so the error dialog check and the launched effect below act on
    // the same state value.
    val state = model.uiState.loginState

    ScreenScaffold(modifier) {
        // BoxWithConstraints supplies maxHeight, the visible height, which the column below uses
        // as its minimum height.
        BoxWithConstraints {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                // The column is at least as tall as the visible area while the box scrolls
                Column(
                    modifier = Modifier
                        .defaultMinSize(minHeight = this@BoxWithConstraints.maxHeight)
                        .padding(
                            horizontal = dimensionResource(id = R.dimen.space_x3),
                            vertical = dimensionResource(id = R.dimen.space_x5)
                        )
                        .centeredMaxWidth(this),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(id = R.string.account_login),
                        fontSize = textSize(R.dimen.text_title),
                        fontWeight = FontWeight.Bold,
                    )
                    HorizontalLine(modifier = Modifier.padding(vertical = spacing(5)))
                    Text(
                        text = stringResource(id = R.string.account_info),
                        fontSize = textSize(R.dimen.text_label_normal)
                    )
                    Spacer(modifier = Modifier.height(spacing(5)))
                    // The button is disabled while uiState.isLoading is true, so taps during a
                    // running load do not call login again.
                    ActionButton(
                        text = stringResource(id = R.string.account_login),
                        enabled = !model.uiState.isLoading,
                        onClick = model::login
                    )
                }
            }
        }
    }
    // The dialog stays composed as long as state is an Error; its trailing callback calls
    // resetState.
    if (state is LoginScreenModel.Error) {
        ErrorDialog(message = errorMessage(state.message))
        {
            model.resetState()
        }
    }
    // Keyed on state, the effect restarts only when state changes, so a Success value triggers
    // navigation once rather than on every recomposition.
    LaunchedEffect(state) {
        if (state is LoginScreenModel.Success) {
            // The route is built by MainTab.loginWebRoute from the data carried by the Success
            // state.
            navController.navigate(
                route = MainTab.loginWebRoute(state.data)
            )
            model.resetState()
        }
    }
}
