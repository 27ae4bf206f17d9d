package app.model

/**
 * A product on sale for a version: the server id, the store product id, its type, title,
 * description and, for subscriptions and rentals, the duration.
 */
data class Product(
    val id: Long,
    val productId: String,
    val productType: ProductType,
    val title: String,
    val description: String,
    val duration: Int?
)
