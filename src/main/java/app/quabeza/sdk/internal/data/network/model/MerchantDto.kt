/*
 * Serializable merchant record whose id, name and logo URL each default to null when missing from
 * the payload.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MerchantDto(
    val id: String? = null,
    val name: String? = null,
    @SerialName("logo_url")
    val logoUrl: String? = null,
)
