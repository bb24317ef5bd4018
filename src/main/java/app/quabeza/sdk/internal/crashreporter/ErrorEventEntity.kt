/*
 * Pairs an error event with an id and its creation time in epoch milliseconds.
 */
package app.quabeza.sdk.internal.crashreporter

import java.time.OffsetDateTime

internal data class ErrorEventEntity (
    val id: String,
    val insertTsMillis: Long = OffsetDateTime.now().toInstant().toEpochMilli(),
    val errorEvent: ErrorEventDto,
)
