/*
 * Decodes a JSON price summary. Every field defaults to null, so a payload missing any key still
 * decodes instead of failing.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PriceAnalysis(
    val currency: String? = null,
    @SerialName("highest_price") val highestPrice: Double? = null,
    @SerialName("lowest_price") val lowestPrice: Double? = null,
)
