/*
 * Display-ready state for the alternate-products list: feature switch, loading flag and product
 * rows.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.ui.compose.AlternateProductUiState

internal data class AlternateProductsUiState(
    val isEnabled: Boolean = true,
    val isLoading: Boolean = false,
    val alternateProducts: List<AlternateProductUiState> = emptyList(),
)
