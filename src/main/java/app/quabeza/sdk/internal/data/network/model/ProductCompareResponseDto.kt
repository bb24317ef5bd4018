/*
 * Maps a product-comparison response into domain models and then into page info.
 * toProductComparison converts the reference product and price analysis, and sends each offer
 * through toProductOffer, which converts prices via toProductPrice. toPageInfoResult then picks
 * one offer to describe the page at a given URL.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.quabeza.sdk.internal.domain.model.Merchant
import app.quabeza.sdk.internal.domain.model.Product
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.domain.model.ProductOffer
import app.quabeza.sdk.internal.domain.model.ProductPrice
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.ui.ProductInfo as PageProductInfo
import app.quabeza.sdk.internal.domain.model.PriceAnalysis as PriceAnalysisModel

/**
 * Every field defaults to null, so a response missing any key still decodes; price_analysis and
 * reference_product are read into differently named properties.
 */
@Serializable
internal data class ProductCompareResponseDto(
    val offers: List<OfferDto>? = null,
    @SerialName("price_analysis") val priceAnalysis: PriceAnalysis? = null,
    @SerialName("reference_product") val product: ProductInfo? = null,
)

/**
 * Fields are copied unchanged; missing offers give an empty list.
 */
internal fun ProductCompareResponseDto.toProductComparison(): ProductComparison =
    ProductComparison(
        product = product?.let { Product(barcode = it.barcode, imageUrl = it.imageUrl, name = it.name) },
        priceAnalysis = priceAnalysis?.let {
            // Only the currency and the two price bounds are carried over; a null analysis stays
            // null.
            PriceAnalysisModel(currency = it.currency, highestPrice = it.highestPrice, lowestPrice = it.lowestPrice)
        },
        productOffers = offers.orEmpty().map { it.toProductOffer() },
    )

/**
 * A plain field copy; the three prices and the merchant are converted only when present, so a
 * missing nested object stays null.
 */
internal fun OfferDto.toProductOffer(): ProductOffer =
    ProductOffer(
        availability = availability,
        barcode = barcode,
        brandName = brandName,
        category = category,
        color = color,
        condition = condition,
        convertedPrice = convertedPrice?.toProductPrice(),
        currentPrice = currentPrice?.toProductPrice(),
        description = description,
        gender = gender,
        id = id,
        imageUrl = imageUrl,
        material = material,
        onSale = onSale,
        originalPrice = originalPrice?.toProductPrice(),
        redirectUrl = redirectUrl,
        rootDomain = rootDomain,
        size = size,
        source = source,
        tags = tags,
        title = title,
        updatedAt = updatedAt,
        url = url,
        manufacturer = manufacturer,
        isLowestPrice = isLowestPrice,
        sku = sku,
        isReferenceProduct = isReferenceProduct,
        merchant = merchant?.let { Merchant(id = it.id, name = it.name, logoUrl = it.logoUrl) },
    )

private fun ProductPriceDto.toProductPrice(): ProductPrice = ProductPrice(amount = amount, currency = currency)

/**
 * What the comparison tells of the product on the page at [url]: name and barcode of the reference
 * product, price of the page's own offer, brand and category of that offer or else of the first one.
 */
internal fun ProductComparison.toPageInfoResult(url: String): PageInfoResult {
    // Only an offer flagged exactly true counts as the page's own; null or false flags are
    // skipped.
    val ownOffer = productOffers.firstOrNull { it.isReferenceProduct == true }
    // Fallback for the descriptive fields: with offers [A unflagged, B flagged], both values pick
    // B; with none flagged, anyOffer is A; an empty list leaves both null.
    val anyOffer = ownOffer ?: productOffers.firstOrNull()
    // Price and currency come only from ownOffer, so without a flagged offer no price is reported.
    return PageInfoResult(
        pageType = "product",
        productInfo = PageProductInfo(
            name = product?.name ?: anyOffer?.title,
            price = ownOffer?.currentPrice?.amount,
            currency = ownOffer?.currentPrice?.currency,
            barcode = product?.barcode ?: anyOffer?.barcode,
            category = anyOffer?.category,
            description = anyOffer?.description,
            brand = anyOffer?.brandName,
        ),
        url = url,
    )
}
