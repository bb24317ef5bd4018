/*
 * Defines a serializable analytics event and a fluent builder that collects a name and typed
 * payload entries. The builder then copies them into an event stamped with the builder's creation
 * time.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.data.network.model.ISO8601TimestampSerializer
import app.quabeza.sdk.internal.utils.AnySerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
internal class AnalyticsEvent(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val category: AnalyticsName.EventCategory,
    @Serializable(ISO8601TimestampSerializer::class)
    val timestamp: OffsetDateTime,
    val payload: Map<String, @Serializable(AnySerializer::class) Any>
) {
    class Builder(private val eventCategory: AnalyticsName.EventCategory) {

        var name: String = ""
        /**
         * This is captured once, when the builder is created, so build() stamps that time rather
         * than the time of the build.
         */
        private var timestamp: OffsetDateTime = OffsetDateTime.now()
        val payload: MutableMap<String, Any> = mutableMapOf()

        // The JVM name keeps this apart from the setter of `name`.
        @JvmName("withName")
        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        fun putBoolean(key: String, value: Boolean): Builder {
            payload[key] = value
            return this
        }

        fun putInt(key: String, value: Int): Builder {
            payload[key] = value
            return this
        }

        fun putString(key: String, value: String): Builder {
            payload[key] = value
            return this
        }

        /**
         * Copies the payload, so puts made on the builder afterwards do not change an event
         * already built; the constructor default supplies a random UUID id.
         */
        fun build(): AnalyticsEvent = AnalyticsEvent(
            name = name,
            category = eventCategory,
            timestamp = timestamp,
            payload = payload.toMap(),
        )
    }
}
