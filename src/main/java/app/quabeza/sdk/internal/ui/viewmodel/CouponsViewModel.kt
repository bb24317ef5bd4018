package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.quabeza.sdk.internal.domain.model.Coupon
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * ViewModel for coupon bottom sheet.
 * Manages brand and coupon state and the copied-code feedback.
 */
internal class CouponsViewModel(
    private val couponList: List<Coupon>
) : ViewModel() {

    private val state = MutableStateFlow(CouponsViewModelState())
    private var resetJob: Job? = null
    /**
     * Eager sharing starts the mapping at once in viewModelScope, so uiState holds a current value
     * before anyone collects; CouponsUiState() is shown only until the first mapping.
     */
    val uiState: StateFlow<CouponsUiState> = state
        .map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, CouponsUiState())

    /**
     * Sets brand name and image from the first coupons that provide them; with no brand image
     * on any coupon the image stays empty.
     */
    fun updateBrandFromCoupons() {
        // With an empty list the state is left alone, so the brand fields stay "" and
        // firstNotNullOf never throws.
        if (couponList.isEmpty()) return
        
        // Brand and list are set in one update, so collectors never see the coupons without their
        // brand.
        state.update { oldState ->
            oldState.copy(
                brandName = couponList.firstNotNullOf { coupon -> coupon.brandDomain },
                brandImageUrl = couponList.firstNotNullOfOrNull { it.brandImageUrl } ?: "",
                couponList = couponList
            )
        }
    }

    /**
     * Handles coupon click: marks the code as copied for 1 second.
     */
    fun onCouponClick(couponCode: String) {
        state.update { oldState ->
            oldState.copy(copiedCode = couponCode)
        }

        // A newer tap cancels the earlier reset, so the new mark is kept for its full second.
        resetJob?.cancel()
        resetJob = viewModelScope.launch {
            // 1 second is 1000 ms.
            delay(1.seconds.inWholeMilliseconds)
            // The job runs in viewModelScope and is cancelled with the ViewModel.
            state.update { oldState ->
                oldState.copy(copiedCode = null)
            }
        }
    }

}
