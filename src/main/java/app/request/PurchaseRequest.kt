package app.request

import app.dto.ReceiptDTO
import kotlinx.serialization.Serializable

/**
 * The Google Play receipts to verify or restore; the answer lists one item per receipt, in order.
 */
@Serializable
data class PurchaseRequest(
    val receipts: List<ReceiptDTO>,
)
