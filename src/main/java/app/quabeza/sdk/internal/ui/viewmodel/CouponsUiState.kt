package app.quabeza.sdk.internal.ui.viewmodel

/**
 * Every field has a default, so an empty state exists before data arrives.
 */
internal data class CouponsUiState(
    val brandName: String = "",
    val brandImageUrl: String = "",
    val couponList: List<Any> = emptyList(),
    val copiedCode: String? = null
)
