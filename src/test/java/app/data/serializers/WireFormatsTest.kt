/*
 * Encodes and decodes StatisticsRecordDTO, EventTypeSerializer and ProductTypeSerializer with the
 * default kotlinx Json and compares the exact text, so any change to field names, codes or the
 * date pattern fails here.
 */
package app.data.serializers

import app.dto.StatisticsRecordDTO
import app.model.DocumentAction
import app.model.ProductType
import java.util.Date
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * The codes the server and the stored data use for dates, statistics events and product types.
 */
class WireFormatsTest {

    @Test
    fun statisticsRecordsTravelAsCodesAndUtcSeconds() {
        val record = StatisticsRecordDTO(
            type = DocumentAction.OPEN_TRIAL_PAGE,
            time = Date(1_700_000_000_123L),
            param1 = "42", param2 = null, param3 = null, param4 = null, param5 = null, param6 = null
        )
        val json = Json.encodeToString(ListSerializer(StatisticsRecordDTO.serializer()), listOf(record))

        // OPEN_TRIAL_PAGE is written as the number 4. 1_700_000_000 seconds after the epoch is
        // 2023-11-14 22:13:20 UTC, written without milliseconds. Null params are written out, not
        // omitted.
        assertEquals(
            """[{"type":4,"time":"2023-11-14 22:13:20","param1":"42","param2":null,"param3":null,""" +
                """"param4":null,"param5":null,"param6":null}]""",
            json
        )
        // seconds are the finest unit kept
        val back = Json.decodeFromString(ListSerializer(StatisticsRecordDTO.serializer()), json).single()
        // The 123 milliseconds of the original date are lost on the way through the text form.
        assertEquals(Date(1_700_000_000_000L), back.time)
        // unknown event codes read as opening the document version
        assertEquals(
            DocumentAction.OPEN_DOCUMENT_VERSION,
            Json.decodeFromString(EventTypeSerializer, "9")
        )
    }

    @Test
    fun productTypesUseTheServerNamesAndRejectUnknownOnes() {
        // Enum names and server names differ: DOCUMENT_SALE is written as "ALLVERSIONS" and
        // VERSION_SALE is read from "SELLINGPRODUCT".
        assertEquals("\"ALLVERSIONS\"", Json.encodeToString(ProductTypeSerializer, ProductType.DOCUMENT_SALE))
        assertEquals(ProductType.VERSION_SALE, Json.decodeFromString(ProductTypeSerializer, "\"SELLINGPRODUCT\""))
        // Every entry survives a round trip, so the encoding and decoding tables agree for all
        // product types.
        ProductType.entries.forEach {
            assertEquals(it, Json.decodeFromString(ProductTypeSerializer, Json.encodeToString(ProductTypeSerializer, it)))
        }
        // Matching is case-sensitive: the lowercase form throws instead of mapping to
        // VERSION_SALE.
        assertThrows(IllegalArgumentException::class.java) {
            Json.decodeFromString(ProductTypeSerializer, "\"sellingproduct\"")
        }
    }
}
