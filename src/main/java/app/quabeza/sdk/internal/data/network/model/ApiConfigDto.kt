/*
 * Decodes the "disable_all" configuration flag, which defaults to false when the field is absent.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ApiConfigDto(
    @SerialName("disable_all")
    val disableAll: Boolean = false,
)
