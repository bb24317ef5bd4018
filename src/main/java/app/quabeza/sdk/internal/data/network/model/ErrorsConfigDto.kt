/*
 * Serializable error-reporting settings where every field has a default, so missing keys give a
 * null cooldown, fatals enabled and no disabled types.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorsConfigDto(
    @SerialName("non_fatal_cooldown")
    val nonFatalsCooldown: Long? = null,
    @SerialName("disable_fatals_reporting")
    val disableFatalsReporting: Boolean = false,
    @SerialName("disable_non_fatals_types")
    val disableNonFatalsTypes: List<String> = emptyList(),
)
