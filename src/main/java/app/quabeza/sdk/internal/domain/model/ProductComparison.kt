/*
 * Pairs an optional product and price analysis with a list of offers.
 */
package app.quabeza.sdk.internal.domain.model

internal data class ProductComparison(
    val product: Product?,
    val priceAnalysis: PriceAnalysis?,
    val productOffers: List<ProductOffer>
)
