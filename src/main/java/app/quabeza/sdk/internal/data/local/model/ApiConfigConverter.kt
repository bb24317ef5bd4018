/*
 * Converts an ApiConfig to and from JSON text for storage as a string. A null config encodes to
 * null, and decode parses with the same lenient Json instance.
 */
package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.data.local.ApiConfig
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

internal object ApiConfigConverter {

    private val json = Json {
        // Unknown keys are ignored, so stored JSON with extra fields still decodes.
        ignoreUnknownKeys = true
    }

    private val serializer: SerializationStrategy<ApiConfig> = ApiConfig.serializer()
    private val deserializer: DeserializationStrategy<ApiConfig> = ApiConfig.serializer()

    fun encode(value: ApiConfig?): String? {
        return value?.let { json.encodeToString(serializer, it) }
    }

    // Blank input or a parse failure yields null.
    fun decode(value: String?): ApiConfig? {
        if (value.isNullOrBlank()) {
            return null
        }
        return runCatching {
            json.decodeFromString(deserializer, value)
        }.getOrNull()
    }
}
