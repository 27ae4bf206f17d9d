/*
 * Maps DocumentAction values to integer codes 1 through 5; serialize never writes 0. On reading,
 * any code outside 1..5 falls back to OPEN_DOCUMENT_VERSION, so 0 and 9 both decode to that
 * action, and writing it back produces 1 rather than the original code.
 */
package app.data.serializers

import app.model.DocumentAction
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object EventTypeSerializer : KSerializer<DocumentAction> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("EventType", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): DocumentAction {
        return when (decoder.decodeInt()) {
            1 -> DocumentAction.OPEN_DOCUMENT_VERSION
            2 -> DocumentAction.OPEN_TRIAL_DOCUMENT_VERSION
            3 -> DocumentAction.OPEN_PAGE
            4 -> DocumentAction.OPEN_TRIAL_PAGE
            5 -> DocumentAction.OPEN_URL
            // Unknown codes fall back to opening the document version
            else -> DocumentAction.OPEN_DOCUMENT_VERSION
        }
    }

    override fun serialize(encoder: Encoder, value: DocumentAction) {
        // This when has no else branch. A new DocumentAction constant therefore needs a code here,
        // plus a matching branch in deserialize, or it will read back as OPEN_DOCUMENT_VERSION.
        encoder.encodeInt(
            when (value) {
                DocumentAction.OPEN_DOCUMENT_VERSION -> 1
                DocumentAction.OPEN_TRIAL_DOCUMENT_VERSION -> 2
                DocumentAction.OPEN_PAGE -> 3
                DocumentAction.OPEN_TRIAL_PAGE -> 4
                DocumentAction.OPEN_URL -> 5
            }
        )
    }
}
