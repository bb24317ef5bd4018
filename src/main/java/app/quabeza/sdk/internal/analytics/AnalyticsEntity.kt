/*
 * Wraps an event with an id and an insertion time in epoch milliseconds.
 */
package app.quabeza.sdk.internal.analytics

import java.time.OffsetDateTime

internal data class AnalyticsEntity(
    val id: String,
    val insertTsMillis: Long = OffsetDateTime.now().toInstant().toEpochMilli(),
    val event: AnalyticsEvent,
)
