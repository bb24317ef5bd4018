package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.ui.compose.BestPriceUiState

/**
 * UI state for the best price content.
 */
internal data class BestPriceContentUiState(
  /**
   * List of best price offers to display.
   */
  val bestPrices: List<BestPriceUiState> = emptyList(),

  /**
   * The most recently copied code, or null.
   */
  val copiedCode: String? = null,
)
