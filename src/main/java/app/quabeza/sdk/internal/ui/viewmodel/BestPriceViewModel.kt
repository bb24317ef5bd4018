/*
 * Keeps the best-price screen's data in a mutable state flow and exposes it as UI state, which
 * BestPriceViewModelState.toUiState rebuilds on every change. onStart loads the constructor's
 * comparison, product info and coupons into that state. A coupon tap sets a copied code that a
 * delayed job later clears.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.ProductInfo
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class BestPriceViewModel(
    private val currentUrl: String,
    private val comparison: ProductComparison?,
    private val productInfo: ProductInfo?,
    private val coupons: List<Any>,
) : ViewModel() {

    private val stateFlow = MutableStateFlow(BestPriceViewModelState())
    private var resetJob: Job? = null

    /**
     * Eager sharing starts collecting at construction, so uiState holds the mapped value even with
     * no subscriber, and the empty default shows only before the first mapping.
     */
    val uiState: StateFlow<BestPriceContentUiState> = stateFlow
        .map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, BestPriceContentUiState())

    fun onStart() {
        viewModelScope.launch {
            // With a null comparison nothing is written and the screen keeps its empty defaults,
            // while copy keeps any copiedCode already set.
            comparison?.let {
                stateFlow.update { state ->
                    state.copy(
                        currentUrl = currentUrl,
                        productInfo = productInfo,
                        priceAnalysis = it.priceAnalysis,
                        productOffers = it.productOffers,
                        coupons = coupons,
                    )
                }
            }
        }
    }

    fun onCouponClick(couponCode: String) {
        stateFlow.update { it.copy(copiedCode = couponCode) }
        // The copied marker is cleared after one second; the job ends with viewModelScope, and a
        // newer tap cancels it, so the new marker is kept for its full second.
        resetJob?.cancel()
        resetJob = viewModelScope.launch {
            delay(1.seconds)
            stateFlow.update { it.copy(copiedCode = null) }
        }
    }
}
