/*
 * Converts analytics events to and from JSON text for storage, using the generated serializer of
 * AnalyticsEvent in both directions.
 */
package app.quabeza.sdk.internal.analytics

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

internal object AnalyticsTypeConverter {

    private val json = Json {
        // Keys not in AnalyticsEvent are skipped on decode rather than failing it.
        ignoreUnknownKeys = true
    }

    private val eventSerializer: SerializationStrategy<AnalyticsEvent> = AnalyticsEvent.serializer()
    private val eventDeserializer: DeserializationStrategy<AnalyticsEvent> = AnalyticsEvent.serializer()

    fun toJson(event: AnalyticsEvent?): String? {
        return event?.let { json.encodeToString(eventSerializer, it) }
    }

    fun fromJson(json: String?): AnalyticsEvent? {
        // Null, blank or undecodable text all yield null instead of throwing.
        return json?.takeIf { it.isNotBlank() }?.let {
            runCatching { this.json.decodeFromString(eventDeserializer, it) }.getOrNull()
        }
    }
}
