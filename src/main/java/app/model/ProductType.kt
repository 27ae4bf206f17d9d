package app.model

/**
 * Kind of product on sale, as the server names it (see ProductTypeSerializer).
 */
enum class ProductType {
    VERSION_SALE,
    NR_SUBSCRIPTION,
    DOCUMENT_SALE,
    PACKET_SALE,
    DOCUMENT_RENT,
    AR_SUBSCRIPTION,
    VERSION_RENT;

    /**
     * True when this type is one of [types].
     */
    fun typeIn(vararg types: ProductType): Boolean = this in types

    /**
     * Rentals and non-renewing subscriptions can be bought again, so their purchases are consumed;
     * the others are acknowledged and kept.
     */
    fun isConsumable(): Boolean =
        this == NR_SUBSCRIPTION || this == DOCUMENT_RENT || this == VERSION_RENT
}
