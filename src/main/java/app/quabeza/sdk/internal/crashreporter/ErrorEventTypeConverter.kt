/*
 * Both directions share one Json instance, and each passes null straight through as null.
 */
package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/**
 * Converts [ErrorEventDto] to and from its JSON form.
 */
internal object ErrorEventTypeConverter {
    private val json = Json {
        // Extra keys in stored payloads are skipped instead of failing the decode.
        ignoreUnknownKeys = true
    }

    private val serializationStrategy: SerializationStrategy<ErrorEventDto> =
        ErrorEventDto.serializer()
    private val deserializationStrategy: DeserializationStrategy<ErrorEventDto> =
        ErrorEventDto.serializer()

    fun from(value: ErrorEventDto?): String? = value?.let {
        json.encodeToString(serializationStrategy, it)
    }

    /**
     * Blank text gives null, and any decode failure, such as malformed JSON or a missing required
     * field, is caught and returned as null.
     */
    fun to(value: String?): ErrorEventDto? = value?.takeIf(String::isNotBlank)?.let {
        runCatching { json.decodeFromString(deserializationStrategy, it) }
            .getOrNull()
    }
}
