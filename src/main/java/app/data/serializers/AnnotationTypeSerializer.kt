/*
 * Converts AnnotationStyle values to integer codes 0 through 4 and back for kotlinx.serialization.
 * The serialize and deserialize tables must match so that a stored style reads back as the style
 * it was written from.
 */
package app.data.serializers

import app.annotation.AnnotationStyle
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object AnnotationTypeSerializer : KSerializer<AnnotationStyle> {
    /**
     * Declared as a primitive INT so formats write a bare number rather than an enum name.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("AnnotationTypeLocal", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): AnnotationStyle {
        return when (decoder.decodeInt()) {
            0 -> AnnotationStyle.MARKED
            1 -> AnnotationStyle.UNDERLINE
            2 -> AnnotationStyle.STRIKETHROUGH
            3 -> AnnotationStyle.BOOKMARK
            4 -> AnnotationStyle.GRAPHIC
            // Unknown codes fall back to a plain marking
            else -> AnnotationStyle.MARKED
        }
    }

    override fun serialize(
        encoder: Encoder,
        value: AnnotationStyle
    ) {
        // The when has no else branch, so adding a style to the enum fails compilation here until
        // the style is given a code.
        encoder.encodeInt(
            when (value) {
                AnnotationStyle.MARKED -> 0
                AnnotationStyle.UNDERLINE -> 1
                AnnotationStyle.STRIKETHROUGH -> 2
                AnnotationStyle.BOOKMARK -> 3
                AnnotationStyle.GRAPHIC -> 4
            }
        )
    }
}
