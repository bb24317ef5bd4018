package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One merchant's offer for the compared product. Only id is required.
 */
@Serializable
internal data class OfferDto(
    val id: String,
    val availability: String? = null,
    val barcode: String? = null,
    @SerialName("brand_name") val brandName: String? = null,
    val category: String? = null,
    val color: String? = null,
    val condition: String? = null,
    @SerialName("converted_price") val convertedPrice: ProductPriceDto? = null,
    @SerialName("current_price") val currentPrice: ProductPriceDto? = null,
    val description: String? = null,
    val gender: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val material: String? = null,
    @SerialName("on_sale") val onSale: Boolean? = null,
    @SerialName("original_price") val originalPrice: ProductPriceDto? = null,
    @SerialName("redirect_url") val redirectUrl: String? = null,
    @SerialName("root_domain") val rootDomain: String? = null,
    val size: String? = null,
    val source: String? = null,
    val tags: String? = null,
    val title: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    val url: String? = null,
    val manufacturer: String? = null,
    @SerialName("is_lowest_price") val isLowestPrice: Boolean? = null,
    val sku: String? = null,
    @SerialName("is_reference_product") val isReferenceProduct: Boolean? = null,
    val merchant: MerchantDto? = null,
)
