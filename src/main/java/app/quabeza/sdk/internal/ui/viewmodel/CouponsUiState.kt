/*
 * Holds the coupons screen's display data: brand name, brand image URL, coupon rows and the copied
 * code.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.ui.compose.CouponUiState

internal data class CouponsUiState(
    val brandName: String = "",
    val brandImageUrl: String = "",
    val couponList: List<CouponUiState> = emptyList(),
    val copiedCode: String? = null
)
