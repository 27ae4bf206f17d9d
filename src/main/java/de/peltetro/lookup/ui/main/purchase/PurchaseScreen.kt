/*
 * Renders PurchaseViewModel's single state object: a lazy list of the document's title and its
 * purchasable items, a loading indicator laid over it while isLoading is set, and an error dialog
 * while error is set. A Buy click goes back to the model together with the hosting Activity, which
 * initiateBillingFlow receives; the dialog's dismissal calls clearError.
 */
package de.peltetro.lookup.ui.main.purchase

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import api.ApiError
import components.LoadingIndicator
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.lookup.ui.util.collectAsLifecycleState
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.physician.R
import dialogs.ErrorDialog
import purchase2.PurchaseItemWidget

/**
 * The purchase of one version: its title and the products it can be bought with, each with its
 * price, Buy button and terms. An unverified reader is told to verify the account first.
 */
@Composable
fun PurchaseScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: PurchaseViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsLifecycleState()
    // An unchecked cast: the composition's context must be an Activity, or this throws a
    // ClassCastException.
    val activity = LocalContext.current as Activity

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            ScreenTopBar(title = stringResource(R.string.publication_details_purchase), onBack = { navController.navigateUp() })
        },
    ) {
        // The Box stacks the indicator on top of the list, so the items stay drawn beneath it
        // while loading.
        Box(Modifier.padding(this).fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize()) {
                // The title row exists only once the document is known; the items can show without
                // it.
                state.document?.let { document ->
                    item {
                        Text(
                            modifier = Modifier.padding(ComposeDimens.spacing(5)),
                            text = document.title,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                items(state.purchasableItems) { item ->
                    PurchaseItemWidget(modifier = Modifier.fillMaxWidth(), item = item, onBuyClick = { viewModel.initiateBillingFlow(activity, item) })
                }
            }
            if (state.isLoading) LoadingIndicator(Modifier.fillMaxSize())
        }
    }

    // Shown for as long as state.error is set. NotVerified gets its own text asking the reader to
    // verify the account; any other error gets the shared errorMessage text.
    state.error?.let { error ->
        ErrorDialog(
            message = if (error == ApiError.NotVerified) stringResource(R.string.in_app_purchase_verify_account) else errorMessage(error),
            onDismiss = viewModel::clearError,
        )
    }
}
