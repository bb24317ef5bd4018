package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.utils.AnySerializer
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One event as sent over the wire. Payload values go through AnySerializer, and userTimestamp goes
 * through ISO8601TimestampSerializer.
 */
@Serializable
data class AnalyticsEventDto(
        @SerialName("event_id") val eventId: String,
        @SerialName("event_type") val eventType: String,
        @SerialName("event_category") val eventCategory: String,
        @SerialName("user_timestamp")
        @Serializable(with = ISO8601TimestampSerializer::class)
        val userTimestamp: OffsetDateTime,
        val source: String,
        val payload: Map<String, @Serializable(with = AnySerializer::class) Any>
)
