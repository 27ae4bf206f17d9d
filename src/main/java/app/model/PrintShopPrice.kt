/*
 * A price with optional currency and tax text, compared field by field.
 */
package app.model

class PrintShopPrice(
    val price: Float,
    val currency: String?,
    val taxes: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrintShopPrice) return false

        // compareTo treats NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
        // Float.hashCode.
        if (price.compareTo(other.price) != 0) return false
        if (currency != other.currency) return false
        if (taxes != other.taxes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = price.hashCode()
        // A null currency or taxes value adds 0 to the hash.
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (taxes?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PrintShopPrice(price=$price, currency=$currency, taxes=$taxes)"
    }
}
