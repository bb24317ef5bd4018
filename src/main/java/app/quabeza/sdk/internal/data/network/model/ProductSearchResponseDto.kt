package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One alternate product found by products/alternatives. Only id is required.
 */
@Serializable
internal data class ProductSearchResponseDto(
    val id: String,
    @SerialName("product_name") val productName: String? = null,
    val price: ProductPriceDto? = null,
    @SerialName("product_image_url") val productImageUrl: String? = null,
    @SerialName("brand_name") val brandName: String? = null,
    @SerialName("domain_url") val domainUrl: String? = null,
    @SerialName("product_url") val productUrl: String? = null,
)
