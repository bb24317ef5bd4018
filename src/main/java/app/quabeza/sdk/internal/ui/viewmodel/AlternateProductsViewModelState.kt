/*
 * Holds raw search results and coupon domains, and converts them into UI state: each product DTO
 * becomes a row with a formatted price, a brand image from its URL host and a coupon flag.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import android.net.Uri
import app.quabeza.sdk.internal.data.network.BrandImageUrlBuilder
import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto
import app.quabeza.sdk.internal.ui.compose.AlternateProductUiState

internal data class AlternateProductsViewModelState(
  val isEnabled: Boolean = true,
  val isLoading: Boolean = false,
  val alternateProducts: List<ProductSearchResponseDto> = emptyList(),
  val domainsWithCoupons: List<String> = emptyList(),
) {
  fun toUiState(): AlternateProductsUiState {
    val alternateProducts = this.alternateProducts.mapNotNull { dto ->
      // Only products with an explicitly empty name are skipped
      if (dto.productName?.isEmpty() == true) return@mapNotNull null

      // Price is formatted only when price, amount and currency are all present; any missing part
      // gives an empty string.
      val formattedPrice = if (dto.price != null && dto.price.amount != null && dto.price.currency != null) {
        CurrencyUtils.formatCurrency(dto.price.amount, dto.price.currency)
      } else {
        ""
      }

      // A missing domainUrl or authority gives an empty brand image; a missing domainUrl gives no
      // extra savings. domainsWithCoupons holds the domainUrls as they came.
      val brandDomain = dto.domainUrl?.let { Uri.parse(it).authority }
      val brandImageUrl = brandDomain?.let { BrandImageUrlBuilder.buildBrandImageUrl(it) } ?: ""
      // The match is on the exact domainUrl string, not its host.
      val hasExtraSavings = dto.domainUrl != null && domainsWithCoupons.contains(dto.domainUrl)

      AlternateProductUiState(
        id = dto.id,
        productName = dto.productName.orEmpty(),
        price = formattedPrice,
        productImageUrl = dto.productImageUrl ?: "",
        brandName = dto.brandName.orEmpty(),
        brandImageUrl = brandImageUrl,
        productUrl = dto.productUrl ?: "",
        hasExtraSavings = hasExtraSavings,
      )
    }
    // domainsWithCoupons is not carried over; it only shows through each row's hasExtraSavings.
    return AlternateProductsUiState(
      isEnabled = isEnabled,
      isLoading = isLoading,
      alternateProducts = alternateProducts,
    )
  }
}
