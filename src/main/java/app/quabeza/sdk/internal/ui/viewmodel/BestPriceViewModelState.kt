/*
 * Turns the best-price screen's raw state into display rows, one per product offer, with price,
 * merchant, brand image and, for the current site, the page's coupons as extra savings. The
 * current site comes from offer flags or a URL match. Rows are ordered by price, and the current
 * site is moved to sit right after the first row.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import android.net.Uri
import app.quabeza.sdk.internal.data.network.BrandImageUrlBuilder
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.domain.model.PriceAnalysis
import app.quabeza.sdk.internal.domain.model.ProductOffer
import app.quabeza.sdk.internal.ui.ProductInfo
import app.quabeza.sdk.internal.ui.compose.BestPriceUiState

internal data class BestPriceViewModelState(
    val currentUrl: String = "",
    val productInfo: ProductInfo? = null,
    val priceAnalysis: PriceAnalysis? = null,
    val productOffers: List<ProductOffer> = emptyList(),
    val coupons: List<Any> = emptyList(),
    val copiedCode: String? = null,
) {
    fun toUiState(): BestPriceContentUiState {
        val hasReferenceProduct = productOffers.any { it.isReferenceProduct == true }

        // Without a reference product, the offer whose URL (query stripped) matches the current page is the current site
        val currentOfferId = if (!hasReferenceProduct) {
            // clearQuery drops only the query, so scheme, host, path and fragment must still
            // match, and offers with no URL never match.
            val currentClean = Uri.parse(currentUrl).buildUpon().clearQuery().build().toString()
            productOffers.firstOrNull { offer ->
                val offerClean = offer.url?.let { Uri.parse(it) }?.buildUpon()?.clearQuery()?.build()?.toString()
                offerClean == currentClean
            }?.id
        } else null

        // The page's coupons are the current site's extra savings, shown as the coupons list shows them.
        val extraSavings = CouponsViewModelState(copiedCode = copiedCode, couponList = coupons.filterIsInstance<Coupon>())
            .toUiState().couponList

        val offers = productOffers.map { offer ->
            val uri = offer.url?.let { Uri.parse(it) }
            // A converted price wins over the original, so rawPrice and the formatted text show
            // the same amount; the text is empty unless both amount and currency are present.
            val price = offer.convertedPrice ?: offer.currentPrice
            val isCurrentSite = if (hasReferenceProduct) {
                offer.isReferenceProduct ?: false
            } else {
                offer.id == currentOfferId
            }

            BestPriceUiState(
                id = offer.id,
                isBestPrice = offer.isLowestPrice ?: false,
                isCurrentSite = isCurrentSite,
                rawPrice = price?.amount ?: "",
                price = if (price?.amount != null && price.currency != null) {
                    CurrencyUtils.formatCurrency(price.amount, price.currency)
                } else "",
                navigationUrl = offer.redirectUrl ?: "",
                brandName = offer.merchant?.name ?: "",
                brandImageUrl = uri?.authority?.let { BrandImageUrlBuilder.buildBrandImageUrl(it) } ?: "",
                hasExtraSavings = isCurrentSite && extraSavings.isNotEmpty(),
                extraSavings = if (isCurrentSite) extraSavings else emptyList()
            )
        }

        // Rows without a price are dropped, and sortedBy puts amounts that do not parse as
        // numbers, which map to null, ahead of all numeric ones.
        val sorted = offers
            .filter { it.rawPrice.isNotEmpty() }
            .sortedBy { it.rawPrice.toDoubleOrNull() }
            .toMutableList()

        val currentSiteOffer = offers.firstOrNull { it.isCurrentSite }

        // Keep the current site right after the best offer when it is not the best price itself
        if (currentSiteOffer != null && !currentSiteOffer.isBestPrice && sorted.size > 1) {
            sorted.remove(currentSiteOffer)
            sorted.add(1, currentSiteOffer)
        }

        return BestPriceContentUiState(
            bestPrices = sorted,
            copiedCode = copiedCode
        )
    }
}
