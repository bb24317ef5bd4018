/*
 * Builds a CouponsViewModel from the given coupon list whatever class is requested, so only ask it
 * for CouponsViewModel.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.quabeza.sdk.internal.domain.model.Coupon

/**
 * Factory for CouponsViewModel.
 */
internal class CouponsViewModelFactory(
    private val couponList: List<Coupon>
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast means a request for another class fails only where the result is
        // used.
        return CouponsViewModel(couponList) as T
    }
}
