/*
 * Builds AlternateProductsViewModel instances for ViewModelProvider, carrying the page info, data
 * callback and optional saved search into the constructor.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.PageInfoResult

internal class AlternateProductsViewModelFactory(
  private val pageInfo: PageInfoResult?,
  private val dataCallback: ((ProductSearch) -> Unit)?,
  private val savedSearch: ProductSearch? = null,
) : ViewModelProvider.Factory {
  /**
   * modelClass is not consulted; every request gets an AlternateProductsViewModel.
   */
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    return AlternateProductsViewModel(pageInfo, dataCallback, savedSearch) as T
  }
}
