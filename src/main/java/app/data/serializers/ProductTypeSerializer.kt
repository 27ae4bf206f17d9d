/*
 * Translates ProductType to the upper-case string codes used in serialized data and back. Several
 * codes do not follow the constant names: VERSION_SALE is "SELLINGPRODUCT", DOCUMENT_SALE is
 * "ALLVERSIONS" and PACKET_SALE is "SELLINGPACKET", so the mapping cannot be derived from the
 * names. Unknown strings throw IllegalArgumentException rather than falling back to a default.
 */
package app.data.serializers

import app.model.ProductType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ProductTypeSerializer : KSerializer<ProductType> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ProductType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): ProductType {
        // Matching is exact, so "sellingproduct" or a code with surrounding spaces is rejected.
        // The exception message quotes the code, e.g. "Unknown product type: 'X'."
        return when (val code = decoder.decodeString()) {
            "SELLINGPRODUCT" -> ProductType.VERSION_SALE
            "NRSUBSCRIPTION" -> ProductType.NR_SUBSCRIPTION
            "ALLVERSIONS" -> ProductType.DOCUMENT_SALE
            "SELLINGPACKET" -> ProductType.PACKET_SALE
            "DOCUMENTRENTPRODUCT" -> ProductType.DOCUMENT_RENT
            "ARSUBSCRIPTION" -> ProductType.AR_SUBSCRIPTION
            "VERSIONRENTPRODUCT" -> ProductType.VERSION_RENT
            else -> throw IllegalArgumentException("Unknown product type: '$code'.")
        }
    }

    override fun serialize(
        encoder: Encoder,
        value: ProductType
    ) {
        // The write order differs from the read order, but each pair still matches its branch in
        // deserialize.
        encoder.encodeString(
            when (value) {
                ProductType.AR_SUBSCRIPTION -> "ARSUBSCRIPTION"
                ProductType.NR_SUBSCRIPTION -> "NRSUBSCRIPTION"
                ProductType.VERSION_RENT -> "VERSIONRENTPRODUCT"
                ProductType.VERSION_SALE -> "SELLINGPRODUCT"
                ProductType.PACKET_SALE -> "SELLINGPACKET"
                ProductType.DOCUMENT_RENT -> "DOCUMENTRENTPRODUCT"
                ProductType.DOCUMENT_SALE -> "ALLVERSIONS"
            }
        )
    }
}
