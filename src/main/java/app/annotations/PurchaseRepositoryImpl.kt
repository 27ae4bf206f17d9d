/*
 * Wraps Play Billing work in small private actions that each suspend and call either the
 * BillingClient or methods of the owning PurchaseRepositoryImpl. Two actions run a purchase query
 * and a product details query. Others hand a purchase list on with a false flag, or refresh notes
 * once billing setup finishes. The collector joins one product's offers with the details and
 * purchases such queries return, building one PurchasableItem per offer.
 */
package app.annotations

import app.model.Product as ProductOffer
import app.model.PurchasableItem
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope

class PurchaseRepositoryImpl {
    private class PurchaseQueryAction(
        private val billingClient: BillingClient,
        private val builder: QueryPurchasesParams.Builder,
    ) {
        /**
         * The params are built from the builder on every invoke, so each query uses the builder's
         * settings at that moment.
         */
        suspend operator fun invoke(scope: CoroutineScope): PurchasesResult =
            billingClient.queryPurchasesAsync(builder.build())
    }

    private class ProductDetailsQuery(
        private val billingClient: BillingClient,
        private val params: QueryProductDetailsParams,
    ) {
        suspend operator fun invoke(scope: CoroutineScope): ProductDetailsResult =
            billingClient.queryProductDetails(params)
    }

    private class PurchaseUpdateHandler(
        private val purchaseRepository: PurchaseRepositoryImpl,
        private val purchases: List<Purchase>,
    ) {
        suspend operator fun invoke(scope: CoroutineScope) {
            purchaseRepository.callProcessPurchaseList(purchases, false)
        }
    }

    // Joins the offers of one product with their billing details and existing purchases.
    private class PurchasableItemsCollector(
        private val id: Long,
        private val purchaseRepository: PurchaseRepositoryImpl,
    ) {
        suspend operator fun invoke(
            offersByProduct: Map<Long, List<ProductOffer>>,
            billingItems: List<ProductDetails>,
            purchases: List<Purchase>,
        ): List<PurchasableItem> {
            // An id with no entry in the map yields an empty list rather than an error.
            val offers = offersByProduct[id] ?: return emptyList()
            // Details and purchases are matched by productId, and the first match wins. An offer
            // with no details gets a null billingOfferToken.
            return offers.map { offer ->
                val details = billingItems.firstOrNull { it.productId == offer.productId }
                // purchaseTimestamp holds a Boolean. It is true only when a purchase listing the
                // productId exists and isPurchasedStatic returns true. If no purchase matches, the
                // null compares unequal to true, giving false.
                PurchasableItem(
                    offer = offer,
                    billingOfferToken = details?.let { purchaseRepository.extractOfferToken(it) },
                    purchaseTimestamp = purchases
                        .firstOrNull { it.products.contains(offer.productId) }
                        ?.let { purchaseRepository.isPurchasedStatic(it) } == true,
                )
            }
        }
    }

    private class BillingSetupFinishedAction(
        private val purchaseRepository: PurchaseRepositoryImpl,
    ) {
        suspend operator fun invoke(scope: CoroutineScope) {
            purchaseRepository.refreshNotes()
        }
    }
}
