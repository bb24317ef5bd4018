package app.quabeza.sdk.internal.domain.model

import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto

/**
 * The alternate products found for one page.
 */
internal data class ProductSearch(
    val products: List<ProductSearchResponseDto>,
)
