package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.Serializable

/**
 * Context information for error events.
 * Contains optional user session data and dynamic properties.
 *
 * Handled as [Map] with well-known keys:
 * - `thread_name`: Name of the thread where error occurred
 * - `timezone`: User's timezone
 * - `locale`: User's locale
 * - `session_id`: Analytics session ID
 * - Any additional custom data
 */
@Serializable(ErrorContextDtoSerializer::class)
data class ErrorContextDto(
    /** Name of the thread where the error occurred */
    val threadName: String?,
    /** User's timezone */
    val timezone: String,
    /** User's locale */
    val locale: String,
    /** Analytics session ID */
    val sessionId: String?,
    /** Dynamic custom properties */
    val customData: Map<String, String>?,
)
