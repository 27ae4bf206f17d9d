/*
 * Maps a BoundingBox to a four-field structure and back with kotlinx.serialization. serialize
 * writes minX, minY, width and height as elements 0 to 3 of descriptor, and deserialize reads them
 * back in whatever order the format yields. Both sides share descriptor, so the index passed in
 * each element call must match the order in which the elements are declared.
 */
package serialization

import app.model.BoundingBox
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Writes a box as its four constructor values; the derived maxX and maxY stay off the wire and
 * are computed again on reading.
 */
object BoundingBoxSerializer : KSerializer<BoundingBox> {
    /**
     * The declaration order here fixes the indices 0 to 3 that serialize and deserialize use by
     * number. Reordering these lines without changing those calls would swap fields on the wire.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("BoundingBox") {
        element<Float>("minX")
        element<Float>("minY")
        element<Float>("width")
        element<Float>("height")
    }

    override fun serialize(encoder: Encoder, value: BoundingBox) {
        encoder.encodeStructure(descriptor) {
            encodeFloatElement(descriptor, 0, value.minX)
            encodeFloatElement(descriptor, 1, value.minY)
            encodeFloatElement(descriptor, 2, value.width)
            encodeFloatElement(descriptor, 3, value.height)
        }
    }

    override fun deserialize(decoder: Decoder): BoundingBox =
        decoder.decodeStructure(descriptor) {
            // Null marks a field not yet seen, so a field absent from the input is caught below
            // instead of being taken as 0.
            var minX: Float? = null
            var minY: Float? = null
            var width: Float? = null
            var height: Float? = null
            while (true) {
                // Formats may deliver elements in any order, so the loop dispatches by index until
                // DECODE_DONE. A repeated index overwrites the earlier value, so the last one
                // wins.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> minX = decodeFloatElement(descriptor, 0)
                    1 -> minY = decodeFloatElement(descriptor, 1)
                    2 -> width = decodeFloatElement(descriptor, 2)
                    3 -> height = decodeFloatElement(descriptor, 3)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unexpected index $index")
                }
            }
            // If any of the four fields was never read, this throws, naming the first missing
            // field in argument order.
            BoundingBox(
                minX ?: throw SerializationException("minX is missing"),
                minY ?: throw SerializationException("minY is missing"),
                width ?: throw SerializationException("width is missing"),
                height ?: throw SerializationException("height is missing"),
            )
        }
}
