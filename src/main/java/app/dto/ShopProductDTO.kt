/*
 * Serializable shop product record that is decoded and then turned into the Product model by
 * toProduct.
 */
package app.dto

import app.data.serializers.ProductTypeSerializer
import app.model.Product
import app.model.ProductType
import kotlinx.serialization.Serializable

@Serializable
data class ShopProductDTO(
    private val id: Long,
    private val appleProductId: String,
    @Serializable(with = ProductTypeSerializer::class)
    private val type: ProductType,
    private val title: String,
    private val description: String,
    private val duration: Int?
) {
    /**
     * Passes the fields by position, so their order must match Product's constructor.
     */
    fun toProduct() : Product {
        return Product(
            id,
            appleProductId,
            type,
            title,
            description,
            duration
        )
    }

}
