/*
 * Encodes the same attachment content types as strings rather than integers. Two names differ from
 * their enum constants: Audio is written and read as "Sound" and Link as "URL", so renaming a
 * constant does not change the stored value. Matching is case-sensitive, so any other string, such
 * as "text", makes deserialize throw IllegalArgumentException.
 */
package app.data.serializers

import entity.AnnotationAttachment
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ContentTypeNameSerializer : KSerializer<AnnotationAttachment.ContentType> {
    /**
     * The serial name "ContentType" is shared with ContentTypeIndexSerializer even though the kind
     * differs (STRING here, INT there).
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ContentType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): AnnotationAttachment.ContentType {
        return when (val code = decoder.decodeString()) {
            "Text" -> AnnotationAttachment.ContentType.Text
            "Sound" -> AnnotationAttachment.ContentType.Audio
            "Image" -> AnnotationAttachment.ContentType.Image
            "GaDrawing" -> AnnotationAttachment.ContentType.GaDrawing
            "GaText" -> AnnotationAttachment.ContentType.GaText
            "PDF" -> AnnotationAttachment.ContentType.PDF
            "URL" -> AnnotationAttachment.ContentType.Link

            else -> throw IllegalArgumentException("Can't decode '$code' attachment content type.")
        }
    }

    override fun serialize(
        encoder: Encoder,
        value: AnnotationAttachment.ContentType
    ) {
        // Each string here must equal its branch in deserialize exactly, or written data will not
        // read back.
        encoder.encodeString(
            when (value) {
                AnnotationAttachment.ContentType.Text -> "Text"
                AnnotationAttachment.ContentType.Image -> "Image"
                AnnotationAttachment.ContentType.Audio -> "Sound"
                AnnotationAttachment.ContentType.GaDrawing -> "GaDrawing"
                AnnotationAttachment.ContentType.GaText -> "GaText"
                AnnotationAttachment.ContentType.PDF -> "PDF"
                AnnotationAttachment.ContentType.Link -> "URL"
            }
        )
    }
}
