package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.model.SearchAlternateProductsRequestDto
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog
import kotlin.coroutines.cancellation.CancellationException

/**
 * Searches alternate products for the product shown on a page.
 */
internal class ProductsService(private val csdkApi: CsdkApi) {

  /**
   * Null when the page has no product info or the request fails.
   */
  suspend fun searchProducts(pageInfo: PageInfoResult): ProductSearch? {
    val productInfo = pageInfo.productInfo ?: return null
    return try {
      val response = csdkApi.searchAlternateProducts(
        SearchAlternateProductsRequestDto(
          url = pageInfo.url,
          name = productInfo.name,
          brand = productInfo.brand,
          category = productInfo.category,
          barcode = productInfo.barcode,
        )
      )
      ProductSearch(products = response.data)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      SLog.w("Alternate products search failed", e)
      null
    }
  }
}
