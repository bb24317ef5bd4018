package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * countryCode may be null. The redirect_url and root_domain fields have no defaults.
 */
@Serializable
internal data class DemandDto(
    @SerialName("redirect_url")
    val redirectUrl: String,
    @SerialName("root_domain")
    val rootDomain: String,
    @SerialName("country_code")
    val countryCode: String?,
)
