package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.domain.model.BestPrice

/**
 * UI state for the best price content.
 */
internal data class BestPriceContentUiState(
  /**
   * List of best price offers to display.
   */
  val bestPrices: List<BestPrice> = emptyList(),

  /**
   * The most recently copied code, or null.
   */
  val copiedCode: String? = null,
)
