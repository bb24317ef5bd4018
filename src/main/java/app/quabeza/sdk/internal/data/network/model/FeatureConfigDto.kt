/*
 * Serializable feature flags; if the alternatives search key is absent, decoding leaves that
 * search enabled.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FeatureConfigDto(
    @SerialName("alternatives_search_enabled")
    val alternativesSearchEnabled: Boolean = true,
)
