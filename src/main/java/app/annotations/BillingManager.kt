/*
 * Wraps a Play Billing client for launching purchases. initBillingClient must run first: it keeps
 * the product-details source and builds the client only when the app holds the billing permission.
 * launchPurchaseFlow then resolves the item's ProductDetails through that source, adds the first
 * offer token for subscriptions and launches the flow, logging the response. If the client or the
 * details are missing, the purchase returns without doing anything.
 */
package app.annotations

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import app.model.PurchasableItem
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener

class BillingManager {
    /**
     * Null until initBillingClient runs, or when the billing permission is not granted;
     * launchPurchaseFlow returns early in that case.
     */
    private var billingClient: BillingClient? = null

    private var detailsSource: ProductDetailsSource? = null

    fun initBillingClient(
        context: Context,
        detailsSource: ProductDetailsSource,
        updateListener: PurchasesUpdatedListener,
    ): BillingClient? {
        this.detailsSource = detailsSource

        val billingClient =
            if (context.packageManager.checkPermission(
                    "com.android.vending.BILLING",
                    context.packageName
                ) == PackageManager.PERMISSION_GRANTED
            )
                BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(updateListener)
                    .build()
            else null

        this.billingClient = billingClient

        return billingClient
    }

    fun launchPurchaseFlow(
        activity: Activity,
        purchasableItem: PurchasableItem,
    ) {
        val billingClient = this.billingClient ?: return
        // A client that is not ready is only logged here, and the flow is still attempted.
        if (!billingClient.isReady) {
            Log.e("Billing", "LaunchBillingFlow: client is not ready.")
        }

        val productDetails = detailsSource?.getProductDetails(purchasableItem) ?: return

        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails).apply {
                        // Subscriptions use the first offer's token; if there is no offer, the
                        // token is left unset and building continues.
                        if (productDetails.productType == BillingClient.ProductType.SUBS) {
                            // Get the offerToken of the selected offer
                            val offerToken =
                                productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: return@apply
                            setOfferToken(offerToken)
                        }
                    }
                    .build(),
            )

        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

        // Launch the billing flow
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        Log.d(
            "Billing",
            "LaunchBillingFlow, " +
                "BillingResponse code / message: ${billingResult.responseCode} ${billingResult.debugMessage}.",
        )
    }

    /**
     * Supplies ProductDetails for an item; a null result makes launchPurchaseFlow return before
     * launching.
     */
    fun interface ProductDetailsSource {
        fun getProductDetails(purchasableItem: PurchasableItem): ProductDetails?
    }
}
