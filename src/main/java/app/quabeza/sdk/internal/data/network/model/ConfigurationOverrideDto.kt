package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO for a configuration override, holding the campaign id to use.
 */
@Serializable
internal data class ConfigurationOverrideDto(
    @SerialName("campaign_id") val campaignId: String
)
