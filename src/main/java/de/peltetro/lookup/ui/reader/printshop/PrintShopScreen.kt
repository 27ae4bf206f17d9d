/*
 * Shows one version's print offer and opens its shop page. The screen reads the model's state
 * directly and shows the title and price once each is known. A tap asks the model for the landing
 * page. When the page arrives, an effect opens its address and then has the model clear it. A
 * loading indicator covers the content during either load. Any error shows as a dialog whose
 * confirm clears it.
 */
package de.peltetro.lookup.ui.reader.printshop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.LoadingIndicator
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.physician.R
import dialogs.ErrorDialog
import widgets.ActionButton

/**
 * The print shop of one version: its title, the print price and a button that opens the shop's
 * landing page in the browser.
 */
@Composable
fun PrintShopScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: PrintShopViewModel = hiltViewModel(),
) {
    val state = model.state
    val uriHandler = LocalUriHandler.current

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            ScreenTopBar(title = stringResource(R.string.print_shop_title), onBack = { navController.navigateUp() })
        },
    ) {
        Box(Modifier.padding(this).fillMaxSize()) {
            Column(Modifier.padding(ComposeDimens.spacing(5))) {
                state.document?.let { Text(it.title, fontWeight = FontWeight.Bold) }
                state.price?.let { Text(stringResource(R.string.print_shop_price, it)) }
                // The button is enabled only once a price is known, and it stays disabled while a
                // landing page request runs, so repeated taps start no second request.
                ActionButton(
                    text = stringResource(R.string.print_shop_open),
                    enabled = state.price != null && !state.isLandingPageLoading,
                    onClick = model::getLandingPageUrl,
                )
            }
            // The indicator comes after the column inside the box, so it is drawn on top of the
            // content.
            if (state.isLoading || state.isLandingPageLoading) LoadingIndicator(Modifier.fillMaxSize())
        }
    }

    // The landing page opens once; clearing it lets the button open it again.
    val landingPage = state.landingPage
    // The effect is keyed on the landing page, so it runs again only when a different value
    // arrives. On null, it opens nothing and clears nothing.
    LaunchedEffect(landingPage) {
        landingPage?.url?.let { uriHandler.openUri(it) }
        if (landingPage != null) model.clearPriceDetails()
    }

    state.error?.let { error ->
        ErrorDialog(messageError = errorMessage(error), onPositiveClick = model::clearError)
    }
}
