package app.dto

import kotlinx.serialization.Serializable

/**
 * The print shop's price for a version; currency and taxes may be absent.
 */
@Serializable
data class Price(
    val price: Float,
    val currency: String? = null,
    val taxes: String? = null,
)
