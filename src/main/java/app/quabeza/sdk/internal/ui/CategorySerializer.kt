/*
 * Reads a category value that arrives in JSON either as a bare string or as an object keyed by
 * "@type", and returns it as a plain String. Only the string form is written back. Decoding needs
 * a JsonDecoder and stops with an error otherwise.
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

internal object CategorySerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Category", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }

    override fun deserialize(decoder: Decoder): String {
        val jsonDecoder = decoder as? JsonDecoder
            ?: error("This serializer can only be used with JSON")

        // Reading the whole element first lets the when below choose a branch by its shape rather
        // than assume a string token.
        val element = jsonDecoder.decodeJsonElement()

        // Accepts either a plain string or an object carrying the category under "@type".
        return when (element) {
            is JsonPrimitive -> element.contentOrNull ?: ""
            is JsonObject -> element["@type"]?.jsonPrimitive?.contentOrNull ?: ""
            else -> ""
        }
    }
}
