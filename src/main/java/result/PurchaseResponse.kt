package result

import app.data.serializers.ProductTypeSerializer
import app.model.ProductType
import kotlinx.serialization.Serializable

/**
 * The verification of the receipts sent, one item per receipt in the same order.
 */
@Serializable
data class PurchaseResponse(
    val items: List<Item>,
) {
    /**
     * Whether one receipt was verified, and the type of its product if known.
     */
    @Serializable
    data class Item(
        val verified: Boolean,
        @Serializable(with = ProductTypeSerializer::class)
        val productType: ProductType? = null,
    )
}
