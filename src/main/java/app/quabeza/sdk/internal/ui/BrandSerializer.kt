/*
 * Reads a brand value that arrives in JSON either as a bare string or as an object, and reduces
 * both forms to a plain String. Encoding always writes the string back, so an object read in is
 * written out as a string. Decoding needs a JsonDecoder and stops with an error otherwise.
 */
package app.quabeza.sdk.internal.ui

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal object BrandSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Brand", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }

    override fun deserialize(decoder: Decoder): String {
        val jsonDecoder = decoder as? JsonDecoder
            ?: error("This serializer can only be used with JSON")
        val element = jsonDecoder.decodeJsonElement()

        // Accepts either a plain string or an object carrying the brand under "name".
        return when (element) {
            is JsonPrimitive -> element.contentOrNull ?: ""
            is JsonObject -> {
                // For {"name": "X"} this gives "X"; a missing "name" key, a JSON null, or any
                // other element shape falls back to "".
                element["name"]?.jsonPrimitive?.contentOrNull ?: ""
            }
            else -> ""
        }
    }
}
