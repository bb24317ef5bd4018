/*
 * Converts LocalDateTime to and from text with microsecond precision for kotlinx.serialization,
 * using one formatter for both directions. Decoding passes on no Exception: a read or parse
 * failure is logged and replaced by the current local time.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.utils.SLog
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class TimestampSerializer : KSerializer<LocalDateTime> {
    /**
     * The pattern always writes six fraction digits, so a time half a second past a whole second
     * ends in .500000.
     */
    val formatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault())

    /**
     * A primitive string descriptor makes formats encode each timestamp as a plain string.
     */
    override val descriptor = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        encoder.encodeString(formatter.format(value))
    }

    override fun deserialize(decoder: Decoder): LocalDateTime {
        // Declared before the try so the warning can include the text that failed to parse.
        var dateToParse = ""
        return try{
            dateToParse = decoder.decodeString()
            LocalDateTime.from(formatter.parse(dateToParse))
        }catch (e: Exception){
            // Unparseable timestamps fall back to the current time
            SLog.w("Could not parse date: $dateToParse", e)
            LocalDateTime.now()
        }

    }
}
