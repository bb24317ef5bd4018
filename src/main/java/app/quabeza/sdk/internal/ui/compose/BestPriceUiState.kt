/*
 * Display data for one site's price of a product, flagging the best price and the current site;
 * the coupon list defaults to empty.
 */
package app.quabeza.sdk.internal.ui.compose

internal data class BestPriceUiState(
    val id: String,
    val isBestPrice: Boolean,
    val isCurrentSite: Boolean,
    val rawPrice: String,
    val price: String,
    val navigationUrl: String,
    val brandName: String,
    val brandImageUrl: String,
    val hasExtraSavings: Boolean,
    val extraSavings: List<CouponUiState> = emptyList(),
)
