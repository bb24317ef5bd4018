/*
 * Converts an ErrorContextDto to and from one flat JSON object in which the fixed fields and the
 * custom entries are sibling keys. Both directions need the JSON format, since they go through
 * JsonEncoder and JsonDecoder.
 */
package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ErrorContextDtoSerializer : KSerializer<ErrorContextDto> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ErrorContextDto")

    override fun serialize(encoder: Encoder, value: ErrorContextDto) {
        require(encoder is JsonEncoder) { "This serializer only works with JSON" }
        val builder = buildMap {
            // A null thread name or session ID leaves its key out instead of writing a JSON null.
            value.threadName?.let { put("thread_name", JsonPrimitive(it)) }
            put("timezone", JsonPrimitive(value.timezone))
            put("locale", JsonPrimitive(value.locale))
            value.sessionId?.let { put("session_id", JsonPrimitive(it)) }

            // Custom entries are put after the fixed keys, so a custom key such as "locale"
            // replaces the fixed value.
            value.customData?.forEach { (key, value) ->
                put(key, JsonPrimitive(value))
            }
        }
        encoder.encodeJsonElement(JsonObject(builder))
    }

    override fun deserialize(decoder: Decoder): ErrorContextDto {
        require(decoder is JsonDecoder)
        val jsonObject = decoder.decodeJsonElement().jsonObject
        val threadName = jsonObject["thread_name"]?.jsonPrimitive?.contentOrNull
        // A missing timezone or locale key throws here.
        val timezone = jsonObject["timezone"]!!.jsonPrimitive.content
        val locale = jsonObject["locale"]!!.jsonPrimitive.content
        val sessionId = jsonObject["session_id"]?.jsonPrimitive?.contentOrNull

        val knownKeys = setOf("thread_name", "timezone", "locale", "session_id")

        // Every other key becomes custom data, so customData comes back as an empty map, not null,
        // when no extra keys exist.
        val customData = jsonObject
            .filterKeys { it !in knownKeys }
            .mapValues { it.value.jsonPrimitive.content }

        return ErrorContextDto(
            threadName = threadName,
            timezone = timezone,
            locale = locale,
            sessionId = sessionId,
            customData = customData,
        )
    }
}
