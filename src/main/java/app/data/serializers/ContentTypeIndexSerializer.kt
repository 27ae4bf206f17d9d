/*
 * Maps attachment content types to integer codes 0 through 6 and back. Unlike the style and color
 * serializers, an unrecognized code gets no default: deserialize throws IllegalArgumentException,
 * and the exception propagates out of decoding. The write table lists Image before Audio, but its
 * codes still match the read table (Audio 1, Image 2).
 */
package app.data.serializers

import entity.AnnotationAttachment
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ContentTypeIndexSerializer : KSerializer<AnnotationAttachment.ContentType> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ContentType", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): AnnotationAttachment.ContentType {
        // The decoded number is bound to code only so that the error message can show it; for
        // example, 7 gives "Can't decode '7' attachment content type."
        return when (val code = decoder.decodeInt()) {
            0 -> AnnotationAttachment.ContentType.Text
            1 -> AnnotationAttachment.ContentType.Audio
            2 -> AnnotationAttachment.ContentType.Image
            3 -> AnnotationAttachment.ContentType.GaDrawing
            4 -> AnnotationAttachment.ContentType.GaText
            5 -> AnnotationAttachment.ContentType.PDF
            6 -> AnnotationAttachment.ContentType.Link

            else -> throw IllegalArgumentException("Can't decode '$code' attachment content type.")
        }
    }

    override fun serialize(
        encoder: Encoder,
        value: AnnotationAttachment.ContentType
    ) {
        encoder.encodeInt(
            when (value) {
                AnnotationAttachment.ContentType.Text -> 0
                AnnotationAttachment.ContentType.Image -> 2
                AnnotationAttachment.ContentType.Audio -> 1
                AnnotationAttachment.ContentType.GaDrawing -> 3
                AnnotationAttachment.ContentType.GaText -> 4
                AnnotationAttachment.ContentType.PDF -> 5
                AnnotationAttachment.ContentType.Link -> 6
            }
        )
    }
}
