/*
 * Wraps a ConfigDto that is read from the "configuration" key of a serialized payload.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConfigContentDto(
    @SerialName("configuration")
    val config: ConfigDto,
) {
    companion object
}
