/*
 * Turns an in-memory analytics event into its serializable wire form. toDto copies the event's
 * payload, adds campaign, user, timezone, build and platform fields, and builds an
 * AnalyticsEventDto from the event's id, name, category value and timestamp. When serialized,
 * userTimestamp goes through ISO8601TimestampSerializer and each payload value through
 * AnySerializer.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.utils.AnySerializer
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import java.time.ZoneId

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

internal fun AnalyticsEvent.toDto(
        campaignId: String?,
        source: String,
        userId: String,
        appVersion: String
): AnalyticsEventDto {
    /**
     * Copying into a new mutable map leaves the event's own payload unchanged; any added key that
     * matches a key from the event overwrites it.
     */
    val finalPayload = this.payload.toMutableMap()

    /**
     * A null or empty campaignId adds no campaign_id key, and an empty userId likewise adds no es
     * key.
     */
    campaignId?.takeIf { it.isNotEmpty() }?.let {
        finalPayload["campaign_id"] = it
    }
    userId.takeIf { it.isNotEmpty() }?.let {
        finalPayload["es"] = it
    }

    // Valor fixo enviado em todos os eventos
    finalPayload["ec"] = "00000000-0000-0000-0000-000000000000"
    /**
     * The zone comes from the device when toDto runs, not from the offset stored in the event's
     * timestamp.
     */
    finalPayload["timezone"] = ZoneId.systemDefault().id
    finalPayload["production"] = true
    finalPayload["app_version"] = appVersion
    finalPayload["sdk_version"] = "2.0.3"
    finalPayload["platform"] = "android"

    return AnalyticsEventDto(
            eventId = this.id,
            eventType = this.name,
            eventCategory = this.category.value,
            userTimestamp = this.timestamp,
            source = source,
            payload = finalPayload
    )
}
