package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so responses missing any key still decode.
 */
@Serializable
internal data class ProductCompareResponseDto(
    val offers: List<OfferDto>? = null,
    @SerialName("price_analysis") val priceAnalysis: PriceAnalysis? = null,
    @SerialName("reference_product") val product: ProductInfo? = null,
)
