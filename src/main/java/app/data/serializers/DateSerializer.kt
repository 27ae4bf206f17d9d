/*
 * Writes and reads java.util.Date as a "yyyy-MM-dd HH:mm:ss" string. Milliseconds are dropped on
 * writing, so a value read back can be up to a second earlier than the one written.
 */
package app.data.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateSerializer : KSerializer<Date> {
    // Dates are exchanged as UTC timestamps
    private val FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        // Locale.US keeps the digits and separators independent of the device locale.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    /**
     * parse throws ParseException when the text does not start with the pattern, and
     * requireNotNull turns a null result into IllegalArgumentException.
     */
    override fun deserialize(decoder: Decoder): Date = requireNotNull(FORMAT.parse(decoder.decodeString()))

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(FORMAT.format(value))
    }
}
