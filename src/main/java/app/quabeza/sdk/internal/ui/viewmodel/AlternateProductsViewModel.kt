/*
 * Loads alternative products for a page and publishes them as display-ready state. loadData reuses
 * a search already held or, given page info, runs a new search and passes it to the data callback.
 * updateUi then checks the repo for coupons for each product domain. It stores the products and
 * the domains that have coupons in a private mutable state, which the public state maps through
 * toUiState.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.domain.QuabezaRepo
import app.quabeza.sdk.internal.domain.ProductsService
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.PageInfoResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class AlternateProductsViewModel(
  private val pageInfo: PageInfoResult?,
  private val dataCallback: ((ProductSearch) -> Unit)?,
  savedSearch: ProductSearch? = null,
) : ViewModel() {
  private val sdkConfig: SdkConfig by lazy { defaultSdkConfig() }
  private val productsService: ProductsService by lazy { defaultProductsService() }
  private val repo: QuabezaRepo by lazy { defaultRepo() }
  // A search saved by an earlier panel (FAB_DATA_CALLBACK) is reused instead of searching again.
  private var productSearch: ProductSearch? = savedSearch
  /**
   * isEnabled is copied once at construction, which also triggers the lazy sdkConfig.
   */
  private val mutableState = MutableStateFlow(
    AlternateProductsViewModelState(
      isEnabled = sdkConfig.isFeatureEnabled,
    )
  )
  /**
   * Eagerly starts collecting at construction, and the initial value is mapped from the current
   * state, so collectors never wait for a first emission.
   */
  val state: StateFlow<AlternateProductsUiState> = mutableState
    .map { it.toUiState() }
    .stateIn(viewModelScope, SharingStarted.Eagerly, mutableState.value.toUiState())

  fun loadData() {
    viewModelScope.launch {
      // A held search skips the network and the data callback, so the callback fires only for
      // fresh searches.
      productSearch?.let { search ->
        updateUi(search)
        return@launch
      }

      // Without page info nothing happens and isLoading stays unchanged.
      val pageInfo = pageInfo ?: return@launch
      mutableState.update { it.copy(isLoading = true) }
      val productSearch = productsService.searchProducts(pageInfo)
      if (productSearch != null) {
        Deps.genericListener
        dataCallback?.invoke(productSearch)
        updateUi(productSearch)
      } else {
        // A failed search ends the loading state with an empty list.
        mutableState.update { it.copy(isLoading = false) }
      }
    }
  }

  fun onStart() {
  }

  private companion object {
    fun defaultSdkConfig() = Deps.sdkConfig

    fun defaultProductsService() = Deps.products

    fun defaultRepo() = Deps.quabezaRepo
  }

  private suspend fun updateUi(productSearch: ProductSearch?) {
    this.productSearch = productSearch
    // Keep only the product domains for which coupons are available
    val stores = mutableListOf<String>()
    // Products without a domainUrl are dropped. The rest are checked one after another, and a
    // repeated domain is fetched and listed again.
    productSearch?.products?.mapNotNull { it.domainUrl }
      ?.forEach { domainName ->
        val coupons = repo.fetchCoupons(domainName)
        if (coupons.isNotEmpty()) stores.add(domainName)
      }
    mutableState.update {
      it.copy(
        isLoading = false,
        alternateProducts = productSearch?.products.orEmpty(),
        domainsWithCoupons = stores,
      )
    }
  }
}
