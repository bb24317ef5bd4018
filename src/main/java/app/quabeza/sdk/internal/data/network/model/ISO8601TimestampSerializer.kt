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
    /**
     * Encoded as a plain JSON string, not an object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)

    /**
     * Uses the same formatter as deserialize, so written values read back.
     */
    override fun serialize(encoder: Encoder, value: OffsetDateTime) {
        val formattedString: String = ISO8601TimestampFormatter.formatter.format(value)
        encoder.encodeString(formattedString)
    }

    override fun deserialize(decoder: Decoder): OffsetDateTime {
        // Declared outside try so the log shows the raw text; stays empty if decodeString throws.
        var string: String = ""
        return try {
            string = decoder.decodeString()
            OffsetDateTime.from(ISO8601TimestampFormatter.formatter.parse(string))
        } catch (ex: Exception) {
            // Unparseable timestamps fall back to the current time
            SLog.e("Could not parse date: $string", ex)
            OffsetDateTime.now()
        }
    }
}
