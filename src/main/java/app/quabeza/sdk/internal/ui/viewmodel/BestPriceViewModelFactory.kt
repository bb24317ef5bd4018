/*
 * Builds the best-price view model from the values given to the factory, whatever class is
 * requested, and casts the result to the requested type without a check.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.ProductInfo

internal class BestPriceViewModelFactory(
    private val currentUrl: String,
    private val comparison: ProductComparison?,
    private val productInfo: ProductInfo?,
    private val coupons: List<Any>,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BestPriceViewModel(currentUrl, comparison, productInfo, coupons) as T
    }
}
