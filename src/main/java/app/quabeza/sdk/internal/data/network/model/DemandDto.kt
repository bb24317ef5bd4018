/*
 * Maps a decoded redirect record, keyed by root domain, field for field into the local
 * DemandEntity.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.quabeza.sdk.internal.data.local.model.DemandEntity

/**
 * country_code may be absent or null and stays null in the entity; redirect_url and root_domain
 * must be present to decode.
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

internal fun DemandDto.toDemandEntity(): DemandEntity {
    return DemandEntity(
        rootDomain = this.rootDomain,
        redirectUrl = this.redirectUrl,
        countryCode = this.countryCode,
    )
}
