/*
 * Holds the coupon sheet's raw state and maps it into the UI model, where each coupon whose code
 * equals copiedCode is flagged as copied.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.domain.model.CouponTitle
import app.quabeza.sdk.internal.ui.compose.CouponUiState

/**
 * Internal state for CouponsViewModel.
 */
internal data class CouponsViewModelState(
    val brandName: String = "",
    val brandImageUrl: String = "",
    val copiedCode: String? = null,
    val couponList: List<Coupon> = emptyList(),
) {

    /**
     * Converts internal ViewModel state to UI state.
     */
    fun toUiState(): CouponsUiState {
        // A title falls back to an empty string when extractDiscount on CouponTitle yields null;
        // several coupons sharing the copied code are all flagged together.
        return CouponsUiState(
            brandName = brandName,
            brandImageUrl = brandImageUrl,
            couponList = couponList.map { coupon ->
                CouponUiState(
                    id = coupon.id,
                    title = with(CouponTitle) { coupon.extractDiscount() } ?: "",
                    description = coupon.description,
                    code = coupon.code,
                    isCopied = coupon.code == copiedCode
                )
            },
            copiedCode = copiedCode
        )
    }
}
