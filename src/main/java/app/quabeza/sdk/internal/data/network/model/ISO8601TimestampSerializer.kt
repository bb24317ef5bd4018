/*
 * Converts OffsetDateTime to and from text through the shared ISO8601TimestampFormatter, declaring
 * the value as a primitive string in the serial descriptor.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.utils.SLog
import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class ISO8601TimestampSerializer : KSerializer<OffsetDateTime> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: OffsetDateTime) {
        encoder.encodeString(ISO8601TimestampFormatter.formatter.format(value))
    }

    override fun deserialize(decoder: Decoder): OffsetDateTime {
        // Declared outside the try so the catch can log the raw text; it stays empty if
        // decodeString itself throws.
        var dateToParse: String = ""
        return try {
            dateToParse = decoder.decodeString()
            // Parsing returns a temporal accessor; OffsetDateTime.from throws if it lacks an
            // offset, which sends decoding to the fallback below.
            OffsetDateTime.from(ISO8601TimestampFormatter.formatter.parse(dateToParse))
        } catch (ex: Exception) {
            // Unparseable timestamps fall back to the current time
            SLog.e("Could not parse date: $dateToParse", ex)
            OffsetDateTime.now()
        }
    }
}
