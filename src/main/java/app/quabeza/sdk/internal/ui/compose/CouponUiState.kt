/*
 * Holds one coupon's id and the values CouponListItem displays.
 */
package app.quabeza.sdk.internal.ui.compose

internal data class CouponUiState(
    val id: String,
    val title: String,
    val description: String,
    val code: String,
    val isCopied: Boolean,
)
