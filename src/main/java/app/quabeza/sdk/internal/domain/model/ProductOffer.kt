/*
 * Holds one product offer: its converted, current and original prices, merchant, root domain and
 * links, descriptive attributes such as size and color, and flags such as on sale and lowest
 * price.
 */
package app.quabeza.sdk.internal.domain.model

internal data class ProductOffer(
    val availability: String?,
    val barcode: String?,
    val brandName: String?,
    val category: String?,
    val color: String?,
    val condition: String?,
    val convertedPrice: ProductPrice?,
    val currentPrice: ProductPrice?,
    val description: String?,
    val gender: String?,
    val id: String,
    val imageUrl: String?,
    val material: String?,
    val onSale: Boolean?,
    val originalPrice: ProductPrice?,
    val redirectUrl: String?,
    val rootDomain: String?,
    val size: String?,
    val source: String?,
    val tags: String?,
    val title: String?,
    val updatedAt: String?,
    val url: String?,
    val manufacturer: String?,
    val isLowestPrice: Boolean?,
    val sku: String?,
    val isReferenceProduct: Boolean?,
    val merchant: Merchant?
)
