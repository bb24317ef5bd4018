/*
 * Converts LocalDateTime values to and from text with microsecond precision, passing null through
 * as null, and stores a set of strings as one comma-joined string.
 */
package app.quabeza.sdk.internal.data.local

import androidx.room.TypeConverter
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class Converters {

    private val formatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault())

    @TypeConverter
    fun formatDateTime(time: LocalDateTime?): String? {
        return if (time == null) {
            null
        } else {
            formatter.format(time)
        }
    }

    @TypeConverter
    fun parseDateTime(value: String?): LocalDateTime? {
        return if (value == null) {
            null
        } else {
            LocalDateTime.from(formatter.parse(value))
        }
    }

    /**
     * The empty check keeps the round trip exact: an empty set joins to "", and splitting "" would
     * yield a set holding one empty string.
     */
    @TypeConverter
    fun splitToSet(value: String): Set<String> = if (value.isEmpty()) emptySet() else value.split(",").toSet()

    @TypeConverter
    fun joinStrings(strings: Set<String>): String = strings.joinToString(separator = ",")
}
