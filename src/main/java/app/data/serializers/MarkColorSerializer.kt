/*
 * Converts MarkColor values to integer codes 0 through 3 and back for kotlinx.serialization.
 */
package app.data.serializers

import app.annotation.MarkColor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MarkColorSerializer : KSerializer<MarkColor> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("MarkColor", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): MarkColor {
        // Codes outside 0..3, such as -1 or 4, decode as YELLOW, the same as 0. An unknown color
        // is therefore shown as yellow and saved back as 0.
        return when (decoder.decodeInt()) {
            0 -> MarkColor.YELLOW
            1 -> MarkColor.GREEN
            2 -> MarkColor.PINK
            3 -> MarkColor.BLUE
            else -> MarkColor.YELLOW
        }
    }

    override fun serialize(
        encoder: Encoder,
        value: MarkColor
    ) {
        // These codes must stay equal to the branches in deserialize.
        encoder.encodeInt(
            when (value) {
                MarkColor.YELLOW -> 0
                MarkColor.GREEN -> 1
                MarkColor.PINK -> 2
                MarkColor.BLUE -> 3
            }
        )
    }
}
