package purchase

import api.ApiError
import app.model.DocumentItem
import app.model.PurchasableItem

/**
 * What the purchase screen shows: the version, the products it can be bought with, whether a load
 * is running, and the error to show, if any.
 */
data class PurchaseState(
    val document: DocumentItem? = null,
    val isLoading: Boolean = false,
    val purchasableItems: List<PurchasableItem> = emptyList(),
    val error: ApiError? = null,
)
