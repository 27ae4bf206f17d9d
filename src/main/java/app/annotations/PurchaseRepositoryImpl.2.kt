/*
 * Keeps the app's view of purchasable products in sync with Google Play billing and a server. A
 * BillingClient is created during construction and connected with a retry loop. Once it is
 * connected, queryAndProcessBillingInventory gathers a version's products (from the server or an
 * in-memory cache), the INAPP and SUBS purchases, and their product details. It then publishes
 * them into three state flows, which observeNotes combines for each version id. Purchases from an
 * inventory query or from the purchase listener are sent to the server as receipts. Each receipt
 * the server marks verified is then consumed or acknowledged through the BillingClient, and a
 * separate mutex guards writes to the version map and to the active purchase list.
 */
package app.annotations

import android.content.Context
import android.util.Log
import api.GooglePlayService
import app.dto.ReceiptDTO
import api.ApiError
import app.lookup.domain.AnnotationRepository
import app.lookup.domain.SettingsRepository
import app.model.Product
import app.model.ProductType
import app.model.PurchasableItem
import app.request.PurchaseRequest
import result.PurchaseResponse
import result.Result
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Repository for purchasable products.
 * Combines the Google Play BillingClient for purchases with server-side verification
 * via [GooglePlayService].
 *
 * Exposes a [Flow] of [PurchasableItem]s combining the products of a version,
 * their product details and the active Google Play purchases.
 */
class PurchaseRepositoryImpl(
    context: Context,
    billingClientManager: BillingManager,
    private val scope: CoroutineScope,
    private val shopApi: GooglePlayService,
    private val appStateRepository: SettingsRepository
) : AnnotationRepository {

    companion object {
        private const val TAG = "Billing"
        /**
         * Upper bound for the reconnect delay, 15 * 60 * 1000 = 900000 ms. Doubling from 1000 ms
         * gives 512000 after nine retries, and the tenth doubling (1024000) is capped to 900000.
         */
        private const val THRESHOLD_DELAY = 15 * 60 * 1000L
    }

    /**
     * Shared by the first connection and every retry. A successful setup resets the backoff to one
     * second and loads the inventory on the IO dispatcher. Any other setup result, or a later
     * disconnect, schedules another attempt.
     */
    private val billingStateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            Log.d(TAG, "onBillingSetupFinished, code/message: " + billingResult.responseCode + " / " + billingResult.debugMessage)
            if (billingResult.responseCode == BillingResponseCode.OK) {
                retryDelayMillis = 1000
                // The BillingClient is ready. You can query purchases here.
                scope.launch(Dispatchers.IO) {
                    // Called without a version id, so only purchases and product details are
                    // refreshed and the version map is left untouched.
                    queryAndProcessBillingInventory()
                }
            } else {
                retryBillingServiceConnection()
            }
        }

        override fun onBillingServiceDisconnected() {
            Log.d(TAG, "onBillingServiceDisconnected.")
            // Retry the connection with exponential backoff.
            retryBillingServiceConnection()
        }
    }

    /**
     * Wait before the next reconnect attempt. It is reset to 1000 on a successful setup and
     * doubled after each retry starts the connection.
     */
    private var retryDelayMillis: Long = 1000

    /**
     * Products per version id, stored by processInventory after a query for that id.
     * retrieveProducts answers later queries for the same id from here instead of calling the
     * server.
     */
    private val versionProducts = MutableStateFlow<Map<Long, List<Product>>>(emptyMap())
    /**
     * Serializes the read-modify-write in setVersionProducts, so two inventories finishing
     * together cannot overwrite each other's entry.
     */
    private val versionMutex = Mutex()

    /**
     * Details from the latest inventory, replaced as a whole each time. findProductDetails also
     * reads them for the BillingManager.
     */
    private val productDetails: MutableStateFlow<List<ProductDetails>> = MutableStateFlow(emptyList())
    /**
     * Purchases seen by observeNotes. An inventory replaces them, purchase events merge into them,
     * and a successful consumption removes entries.
     */
    private val activePurchases = MutableStateFlow<List<Purchase>>(emptyList())
    /**
     * Taken by every writer of activePurchases: setActivePurchases, updateActivePurchases and
     * removeConsumedPurchase.
     */
    private val purchasesMutex = Mutex()

    /**
     * Null when the manager returns no client. In that case no connection is started and inventory
     * queries fail with ApiError.NoClient.
     */
    private val billingClient: BillingClient? = billingClientManager.initBillingClient(
        context,
        detailsSource = BillingManager.ProductDetailsSource { findProductDetails(it) },
        updateListener = PurchasesUpdatedListener { billingResult, purchases ->
            onPurchasesUpdated(billingResult, purchases)
        })

    /**
     * Runs after the properties above are initialized, so the listener and the state flows exist
     * before any setup callback can arrive.
     */
    init {
        billingClient?.let {
            if (!it.isReady) {
                it.startConnection(billingStateListener)
            }
        }
    }

    /**
     * Reloads purchases and product details without a version id.
     */
    override suspend fun refreshNotes(): Result<Unit> = queryAndProcessBillingInventory()

    /**
     * Runs a full inventory query for this version id, taking its products from versionProducts
     * when present and from the server otherwise.
     */
    override suspend fun deleteNote(id: Long): Result<Unit> {
        return queryAndProcessBillingInventory(id)
    }

    /**
     * Recomputes whenever any of the three flows changes. An id with no entry in versionProducts
     * yields an empty list until an inventory for that id has been processed, and a product with
     * no matching details gets null ProductDetails.
     */
    override fun observeNotes(id: Long): Flow<List<PurchasableItem>> =
        combine(versionProducts, productDetails, activePurchases) { products, products2, purchases ->
            products[id]?.map { product ->
                val productDetails = products2.firstOrNull { it.productId == product.productId }
                // Products that pass typeIn(ProductType.AR_SUBSCRIPTION) match only a purchase
                // whose first product id is theirs. Other products match any purchase that lists
                // their id. For example, a purchase of products [a, b] matches non-subscription
                // products a and b, but as a subscription it matches only a.
                val purchase =
                    if (!product.productType.typeIn(ProductType.AR_SUBSCRIPTION)) {
                        purchases.firstOrNull { it.products.contains(product.productId) }
                    } else {
                        purchases.firstOrNull { it.products.firstOrNull() == product.productId }
                    }
                PurchasableItem(product, productDetails, purchase)
            } ?: emptyList()
        }

    /**
     * Restarts the connection to the BillingClient after a delay that doubles
     * with every attempt, up to [THRESHOLD_DELAY].
     */
    private fun retryBillingServiceConnection() {
        scope.launch {
            delay(retryDelayMillis)
            billingClient?.startConnection(billingStateListener)
            // The doubling follows the attempt, so successive retries wait 1000, 2000, 4000 ms and
            // so on until they reach THRESHOLD_DELAY.
            retryDelayMillis = (retryDelayMillis * 2).coerceAtMost(THRESHOLD_DELAY)
        }
    }

    private fun extractOfferToken(product: ProductDetails): String? {
        return when (product.productType) {
            BillingClient.ProductType.SUBS -> {
                // Avoid force bang operator
                product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice
            }

            BillingClient.ProductType.INAPP -> {
                product.oneTimePurchaseOfferDetails?.formattedPrice
            }

            else -> {
                null
            }
        }
    }

    /**
     * Invoked by the BillingClient with the outcome of a purchase flow. Only an OK result with a
     * non-null list is processed, in a new coroutine because this callback cannot suspend. Every
     * other code, including codes not listed below, is only logged or ignored.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.d(
            TAG,
            "BillingResult [" + billingResult.responseCode + "]: " + billingResult.debugMessage
        )
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                if (purchases != null) {
                    scope.launch {
                        processPurchaseEventsSequential(purchases)
                    }
                } else {
                    Log.e(TAG, "PurchasesUpdatedListener: null purchase list returned from 'OK' response!")
                }
            }

            BillingResponseCode.USER_CANCELED -> Log.i(TAG, "PurchasesUpdatedListener: User canceled the purchase")

            BillingResponseCode.ITEM_ALREADY_OWNED -> Log.i(TAG, "PurchasesUpdatedListener: The user already owns this item")

            BillingResponseCode.DEVELOPER_ERROR -> Log.i(
                TAG,
                "PurchasesUpdatedListener: Developer error means that Google Play " +
                    "does not recognize the configuration. If you are just getting started, " +
                    "make sure you have configured the application correctly in the " +
                    "Google Play Console. The SKU product ID must match and the APK you " +
                    "are using must be signed with release keys."
            )
        }
    }

    /**
     * Fetches the products of the given version, the purchases and the product details
     * from Google Play and processes the resulting inventory.
     *
     * The steps run one after another; the first failing step ends the query with its error.
     */
    private suspend fun queryAndProcessBillingInventory(versionId: Long? = null): Result<Unit> {
        // Without a client the query cannot run, so a failure is returned instead of thrown.
        val client = billingClient ?: return Result.Failure(ApiError.NoClient)

        // A query made before setup finishes or after a disconnect fails here rather than waiting.
        // The setup listener runs its own query once the client is ready.
        if (!client.isReady) {
            Log.e(TAG, "QueryPurchases: BillingClient is not ready.")
            return Result.Failure(ApiError.Message("BillingClient is not ready."))
        }
        // Collects the inventory step by step
        val builder = ShopInventory.InventoryBuilder(versionId)

        // Steps run in this order for a reason. getProductQueries reads the products and both
        // purchase lists, so all three must be set before the two detail queries. Those queries
        // then cover version products and every product the purchases name.
        when (val products = retrieveProducts(versionId)) {
            is Result.Success -> builder.setProducts(products.data)
            is Result.Failure -> return Result.Failure(products.error)
        }

        // Fetch the purchases of the INAPP product type.
        when (val inAppPurchases = queryPurchases(client, BillingClient.ProductType.INAPP)) {
            is Result.Success -> builder.setInAppPurchases(inAppPurchases.data)
            is Result.Failure -> return Result.Failure(inAppPurchases.error)
        }

        // Fetch the purchases of the SUBS product type.
        when (val subPurchases = queryPurchases(client, BillingClient.ProductType.SUBS)) {
            is Result.Success -> builder.setSubPurchases(subPurchases.data)
            is Result.Failure -> return Result.Failure(subPurchases.error)
        }

        // Query for product details of the INAPP products and purchases.
        when (val details = queryProductDetails(client, builder.getProductQueries(BillingClient.ProductType.INAPP))) {
            is Result.Success -> builder.setProductDetails(details.data)
            is Result.Failure -> return Result.Failure(details.error)
        }

        // Query for product details of the subscription products and purchases.
        when (val details = queryProductDetails(client, builder.getProductQueries(BillingClient.ProductType.SUBS))) {
            is Result.Success -> builder.setExtraProductDetails(details.data)
            is Result.Failure -> return Result.Failure(details.error)
        }

        // Reached only when all five steps succeeded, so a failed step never replaces the
        // published state with a partial inventory.
        processInventory(builder.build())

        return Result.Success(Unit)
    }

    private suspend fun queryPurchases(
        client: BillingClient,
        productType: String
    ): Result<List<Purchase>> {
        val params = QueryPurchasesParams.newBuilder().setProductType(productType)

        // Fetch purchases of the given product type
        val purchasesWrapper = withContext(Dispatchers.IO) {
            client.queryPurchasesAsync(params.build())
        }
        val result = purchasesWrapper.billingResult
        Log.d(
            TAG,
            "QueryPurchases ($productType), code/message: " + result.responseCode + " / " + result.debugMessage + "."
        )
        // Any code other than OK becomes a failure that carries only the debug message.
        if (result.responseCode != BillingResponseCode.OK) {
            return Result.Failure(ApiError.Message(result.debugMessage))
        }
        return Result.Success(purchasesWrapper.purchasesList)
    }

    private suspend fun queryProductDetails(
        client: BillingClient,
        productList: List<QueryProductDetailsParams.Product>
    ): Result<List<ProductDetails>> {
        // An empty query list skips the call. A version with no subscription products and no
        // subscription purchases therefore still succeeds.
        if (productList.isEmpty()) return Result.Success(emptyList())

        val queryProductDetailsParams =
            QueryProductDetailsParams
                .newBuilder()
                .setProductList(productList)
                .build()

        val productDetailsWrapper = withContext(Dispatchers.IO) {
            client.queryProductDetails(queryProductDetailsParams)
        }
        val response = productDetailsWrapper.billingResult
        val productDetails = productDetailsWrapper.productDetailsList
        // The only success is OK with a non-null list. OK with a null list, USER_CANCELED, ERROR
        // and any other code all reach the failure at the end.
        when (response.responseCode) {
            BillingResponseCode.OK -> {
                if (productDetails != null) {
                    // A size mismatch is only logged and the shorter list is still returned.
                    // Products Play does not return simply have no details in observeNotes.
                    if (productList.size != productDetails.size) {
                        // Handle case when the product details returned do not match the input
                        Log.e(
                            TAG,
                            "QueryProductDetails: expected " + productList.size + ", found " + productDetails.size + " " +
                                    "ProductDetails. Check to see if the products you requested are correctly published " +
                                    "in the Google Play Console."
                        )
                    } else {
                        Log.i(TAG, "QueryProductDetails: found " + productDetails.size + " SkuDetails.")
                    }

                    // Return the product details
                    return Result.Success(productDetails)
                } else {
                    Log.e(
                        TAG,
                        "QueryProductDetails: got null ProductDetails list. Check to see if the products you requested are correctly published" +
                                " in the Google Play Console."
                    )
                }
            }

            BillingResponseCode.USER_CANCELED -> {
                // Log specific information if the user canceled
                Log.i(
                    TAG,
                    "QueryProductDetails, code/message: " + response.responseCode + " " + response.debugMessage + "."
                )
            }

            BillingResponseCode.ERROR -> {
                // Log specific information on a general error
                Log.e(
                    TAG,
                    "QueryProductDetails, code/message: " + response.responseCode + " " + response.debugMessage + "."
                )
            }
        }

        // Something went wrong in response to the query, return the error.
        return Result.Failure(ApiError.Message(response.debugMessage))
    }

    private suspend fun retrieveProducts(versionId: Long?): Result<List<Product>> {
        // With no version id there are no products to load, so the inventory covers purchases
        // only.
        if (versionId == null) return Result.Success(emptyList())

        // A cache hit skips the server entirely. A miss asks the server, and the result is stored
        // only later, in processInventory, after every step has succeeded.
        val cached = versionProducts.value[versionId]
        if (cached != null) return Result.Success(cached)

        // Each server product is mapped with toProduct. A server failure aborts the whole
        // inventory query.
        return when (val response = shopApi.getVersionProducts(versionId)) {
            is Result.Success -> Result.Success(response.data.products.map { product -> product.toProduct() })
            is Result.Failure -> Result.Failure(response.error)
        }
    }

    /**
     * Assigns a new map with the entry added or replaced, so collectors of versionProducts receive
     * a new value.
     */
    private suspend fun setVersionProducts(versionId: Long, products: List<Product>) = versionMutex.withLock {
        versionProducts.value = versionProducts.value + (versionId to products)
    }

    /**
     * Processes purchases received from Google Play.
     *
     * If any of them are purchased, the active purchases are updated and the receipts
     * are verified with the server.
     *
     * @param purchases The list of purchases received from Google Play.
     */
    private suspend fun processPurchaseEventsSequential(purchases: List<Purchase>) {
        // When at least one purchase is PURCHASED, every passed purchase, pending ones included,
        // is merged into activePurchases. Only the PURCHASED ones are sent as receipts.
        val paidPurchases = purchases.filter { it.isPurchased }
        val receipts = paidPurchases.map { ReceiptDTO(it.originalJson, it.signature) }

        if (receipts.isNotEmpty()) {
            updateActivePurchases(purchases)

            val result = shopApi.verifyPurchases(PurchaseRequest(receipts))
            if (result is Result.Failure) {
                Log.e(TAG, "Verify receipts error: ${result.error}")
            }
            if (result is Result.Success) {
                processVerificationResult(receipts, result.data)
            }
        }

        // Runs even when nothing was PURCHASED or the verification call failed.
        appStateRepository.setNotificationsEnabled(true)
    }

    /**
     * The version entry is stored only when the query had a version id. Product details are
     * replaced even when the new list is empty.
     */
    private suspend fun processInventory(inventory: ShopInventory) {
        inventory.versionData?.let {
            setVersionProducts(it.id, it.products)
        }

        productDetails.value = inventory.productDetails

        processPurchases(inventory.purchases)
    }

    private suspend fun processPurchases(purchases: List<Purchase>) {
        val paidPurchases = purchases.filter { it.isPurchased }
        val receipts = paidPurchases.map { ReceiptDTO(it.originalJson, it.signature) }

        // Unlike the purchase-event path, an inventory replaces the list outright, so a purchase
        // Play no longer returns drops out of observeNotes. restoreAllPurchases is called even
        // when receipts is empty.
        setActivePurchases(purchases)

        val result = shopApi.restoreAllPurchases(PurchaseRequest(receipts))
        if (result is Result.Failure) {
            Log.e(TAG, "Restore receipts error: ${result.error}")
        }
        if (result is Result.Success) {
            processVerificationResult(receipts, result.data)
        }

        appStateRepository.setNotificationsEnabled(true)
    }

    private suspend fun setActivePurchases(purchases: List<Purchase>) = purchasesMutex.withLock {
        activePurchases.value = purchases
    }

    /**
     * Merges by purchaseToken. An old entry is replaced in place by the new purchase with the same
     * token, old entries without a match are kept, and unmatched new ones are appended. For
     * example, old [t1, t2] and new [t2', t3] give [t1, t2', t3].
     */
    private suspend fun updateActivePurchases(purchases: List<Purchase>) = purchasesMutex.withLock {
        val newPurchases = purchases.toMutableList()

        val updated = activePurchases.value.map { oldPurchase ->
            val newPurchase = newPurchases.firstOrNull { it.purchaseToken == oldPurchase.purchaseToken }
            if (newPurchase != null) {
                // Use new purchase
                newPurchases.remove(newPurchase)
                newPurchase
            } else {
                // Keep old
                oldPurchase
            }
        } + newPurchases // Add new purchases

        activePurchases.value = updated
    }

    /**
     * Any state other than PURCHASED counts as unpaid and never produces a receipt.
     */
    private val Purchase.isPurchased: Boolean
        get() = purchaseState == Purchase.PurchaseState.PURCHASED

    /**
     * Pairs response items with receipts by position, so item i refers to receipts[i]. The
     * server's items must follow request order and must not outnumber the receipts. An item is
     * consumed only when its productType is non-null and isConsumable() returns true; otherwise it
     * goes down the acknowledge path.
     */
    private suspend fun processVerificationResult(receipts: List<ReceiptDTO>, result: PurchaseResponse) {
        result.items.forEachIndexed { i, item ->
            if (item.verified) processVerifiedReceipt(receipts[i], item.productType?.isConsumable() == true)
        }
    }

    @Suppress("KDocUnresolvedReference")
    /**
     * Processes a verified receipt.
     *
     * This method handles the processing of a verified receipt, performing the necessary actions based on the receipt's type:
     * consumption for consumable purchases or acknowledgement for non-consumable purchases.
     *
     * @param receipt The verified receipt data to be processed.
     */
    private suspend fun processVerifiedReceipt(receipt: ReceiptDTO, isConsumable: Boolean) {
        val purchase : Purchase?
        try {
            // The Purchase is rebuilt from the receipt's JSON and signature, because only the DTO
            // reaches this point. If the JSON cannot be parsed, this receipt is skipped and the
            // rest continue.
            purchase = Purchase(receipt.originalJson, receipt.signature)
        } catch (e: JSONException) {
            Log.e(TAG, "Failed to recreate purchase from the receipt DTO:\n${receipt.originalJson}}")
            return
        }
        Log.d(TAG, "Processing verified receipt:\n" + receipt.originalJson + "\nisConsumable: " + isConsumable + "\nacknowledged: " + purchase.isAcknowledged)
        // Consumables are always consumed, whether or not they were acknowledged. Other purchases
        // are acknowledged only while isAcknowledged is false, so a repeat verification does
        // nothing.
        if (isConsumable) {
            consumePurchase(purchase)
        } else if (!purchase.isAcknowledged) {
            acknowledgePurchase(purchase)
        }
    }

    /**
     * Consumes a given [Purchase] using the Google Play Billing API.
     *
     * This function attempts to consume the purchase and logs the outcome,
     * indicating whether the consumption was successful or an error occurred.
     *
     * @param purchase The [Purchase] object to be consumed.
     */
    private suspend fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // The billing call runs on the IO dispatcher, and requireNotNull throws if no client was
        // created.
        val consumeResultWrapper = withContext(Dispatchers.IO) {
            requireNotNull(billingClient).consumePurchase(consumeParams)
        }

        // Only a successful consumption removes the purchase from activePurchases. After a failure
        // it remains visible in observeNotes.
        if (consumeResultWrapper.billingResult.responseCode == BillingResponseCode.OK) {
            // Handle a success response from a consumption operation.
            Log.d(TAG, "Successful consumption. Removing the purchase.")
            removeConsumedPurchase(purchase)
        } else {
            // Handle an error response from a consumption operation.
            Log.e(TAG, "Error while consuming: ${consumeResultWrapper.billingResult.debugMessage}")
        }
    }

    /**
     * Acknowledges a given Purchase using Google Play's Billing API.
     *
     * This function acknowledges the purchase and logs the outcome.
     *
     * @param purchase The Purchase to be acknowledged.
     */
    private suspend fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val acknowledgeResult = withContext(Dispatchers.IO) {
            requireNotNull(billingClient).acknowledgePurchase(acknowledgePurchaseParams)
        }

        // A failure is only logged. isAcknowledged stays false, so a later verification of the
        // same purchase reaches this call again.
        if (acknowledgeResult.responseCode != BillingResponseCode.OK) {
            // Handle an error response from an acknowledgement operation.
            Log.e(TAG, "Error while acknowledging: ${acknowledgeResult.debugMessage}")
        } else {
            // Handle a success response from an acknowledgement operation.
            Log.d(TAG, "Successful acknowledgement.")
        }
    }

    /**
     * Handed to the BillingManager as its ProductDetailsSource. It looks details up by product id
     * in the latest published list and returns null until an inventory has loaded them.
     */
    private fun findProductDetails(item: PurchasableItem): ProductDetails? =
        productDetails.value.find { it.productId == item.product.productId }

    /**
     * Filters by purchaseToken under the shared lock, so a concurrent merge or replacement cannot
     * undo the removal.
     */
    private suspend fun removeConsumedPurchase(purchase: Purchase) = purchasesMutex.withLock {
        activePurchases.value = activePurchases.value.filterNot { it.purchaseToken == purchase.purchaseToken }
    }

    /**
     * Result of one inventory query. purchases joins the INAPP list and then the SUBS list, and
     * versionData is null when the query had no version id.
     */
    data class ShopInventory(
        val versionData: VersionData?,
        private val inAppPurchases: List<Purchase>,
        private val subPurchases: List<Purchase>,
        private val productsDetails: List<ProductDetails>
    ) {
        val purchases: List<Purchase>
            get() = inAppPurchases + subPurchases

        val productDetails: List<ProductDetails>
            get() = productsDetails

        data class VersionData(val id: Long, val products: List<Product>)

        /**
         * Collects step results one setter at a time. getProductQueries reads products and
         * purchases, so those setters must run before it is called.
         */
        class InventoryBuilder(private val versionId: Long?) {
            private var products: List<Product> = emptyList()
            private var inAppPurchases: List<Purchase> = emptyList()
            private var subPurchases: List<Purchase> = emptyList()
            private var productDetails: List<ProductDetails> = emptyList()
            private var extraProductDetails: List<ProductDetails> = emptyList()

            /**
             * Asks for every version product of the given type plus every product named by
             * purchases of that type, then drops repeats with distinct(). For example, for SUBS
             * with a subscription product s1 and a SUBS purchase naming s1 and s2, the list holds
             * a query for s1 from the product and queries for s1 and s2 from the purchase.
             */
            fun getProductQueries(productType: String): List<QueryProductDetailsParams.Product> {
                val productsQueries = products
                    .filter { productTypeOf(it) == productType }
                    .map { it.toQueryProduct() }

                // A type other than SUBS or INAPP adds no purchase-based queries.
                val purchases = when (productType) {
                    BillingClient.ProductType.SUBS -> subPurchases
                    BillingClient.ProductType.INAPP -> inAppPurchases
                    else -> emptyList()
                }
                val purchasesQueries = purchases
                    .flatMap { it.toProductQueries(productType) }

                return (productsQueries + purchasesQueries).distinct()
            }

            fun build(): ShopInventory {
                // Details from the INAPP and SUBS queries are joined and repeats removed.
                // versionData carries the products even when that list is empty.
                return ShopInventory(
                    versionData = versionId?.let { VersionData(versionId, products) },
                    inAppPurchases = inAppPurchases,
                    subPurchases = subPurchases,
                    productsDetails = (productDetails + extraProductDetails).distinct()
                )
            }

            /**
             * Only AR_SUBSCRIPTION products are queried as SUBS; every other product type is
             * queried as INAPP.
             */
            private fun productTypeOf(product: Product): String =
                if (product.isSubscription()) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

            private fun Product.isSubscription(): Boolean =
                this.productType == ProductType.AR_SUBSCRIPTION

            fun setProductDetails(productDetails: List<ProductDetails>) {
                this.productDetails = productDetails
            }

            fun setInAppPurchases(inAppPurchases: List<Purchase>) {
                this.inAppPurchases = inAppPurchases
            }

            fun setExtraProductDetails(extraProductDetails: List<ProductDetails>) {
                this.extraProductDetails = extraProductDetails
            }

            fun setSubPurchases(subPurchases: List<Purchase>) {
                this.subPurchases = subPurchases
            }

            fun setProducts(products: List<Product>) {
                this.products = products
            }

            private fun Product.toQueryProduct(): QueryProductDetailsParams.Product =
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productTypeOf(this))
                    .build()

            /**
             * Each product id in the purchase becomes one query of the given type, so a purchase
             * of several products asks for all of them.
             */
            private fun Purchase.toProductQueries(productType: String): List<QueryProductDetailsParams.Product> =
                this.products.map {
                    QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(it)
                        .setProductType(productType)
                        .build()
                }
        }

    }
}
