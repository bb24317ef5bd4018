package app.quabeza.sdk.internal.data.network.model

import java.time.format.DateTimeFormatter

/**
 * ISO-8601 date and time with offset, for example 2024-05-01T10:15:30.123+02:00.
 */
internal object ISO8601TimestampFormatter {
    val formatter: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
}
