package app.annotations

import app.model.ProductOffer
import app.model.PurchasableItem
import c7.d_2
import c7.j_2
import c7.l_2
import c7.n_2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.CoroutineScope

class PurchaseRepositoryImpl {
    private class PurchaseQueryAction(
        private val billingClient: BillingClient,
        private val builder: n_2.a_2,
    ) {
        suspend operator fun invoke(scope: CoroutineScope): l_2 =
            d_2.d(billingClient, builder.a())
    }

    private class ProductDetailsQuery(
        private val billingClient: BillingClient,
        private val params: QueryProductDetailsParams,
    ) {
        suspend operator fun invoke(scope: CoroutineScope): j_2 =
            d_2.c(billingClient, params)
    }

    private class PurchaseUpdateHandler(
        private val purchaseRepository: PurchaseRepositoryImpl,
        private val purchases: List<Purchase>,
    ) {
        suspend operator fun invoke(scope: CoroutineScope) {
            // Every purchase in the update is passed on in one call, with false as the flag.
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
            // A product with no offers yields an empty list, not a failure.
            val offers = offersByProduct[id] ?: return emptyList()
            return offers.map { offer ->
                val details = billingItems.firstOrNull { it.productId == offer.productId }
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
            // Once billing setup finishes, the notes are refreshed.
            purchaseRepository.refreshNotes()
        }
    }
}
