package app.quabeza.sdk.internal.ui

/**
 * The tab a panel opens on.
 */
enum class DefaultTab {
    COUPONS,
    BEST_PRICE,
    ALTERNATIVE_PRODUCTS
}
