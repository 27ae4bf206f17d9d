package app.model

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * A product with its store details (null until the store has answered) and the reader's
 * purchase of it, if any.
 */
data class PurchasableItem(
    val product: Product,
    val productDetails: ProductDetails?,
    val purchase: Purchase?
) {
    /**
     * The store's formatted price; null while no details are known.
     */
    val price: String?
        get() = when (productDetails?.productType) {
            BillingClient.ProductType.SUBS ->
                productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
            BillingClient.ProductType.INAPP -> productDetails.oneTimePurchaseOfferDetails?.formattedPrice
            else -> null
        }

    /**
     * True when the reader has a completed purchase of the product.
     */
    val isOwned: Boolean
        get() = purchase?.purchaseState == Purchase.PurchaseState.PURCHASED

    /**
     * True when buying needs a verified account: a purchase that is kept (not consumed) stays with
     * the reader's account.
     */
    val requiresVerification: Boolean
        get() = !product.productType.isConsumable()
}
