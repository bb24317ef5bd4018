/*
 * Serializable error-reporting settings: a cooldown between non-fatals, a switch for fatals, and a
 * list of non-fatal types to disable.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
data class ErrorsConfig(
    val nonFatalsCooldown: Long, // milliseconds
    val disableFatalsReporting: Boolean,
    val disableNonFatalsTypes: List<String>,
)
