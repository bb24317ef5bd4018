package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.ui.ProductInfo
import java.time.LocalDateTime

/**
 * Cached page detection result for a URL.
 */
internal data class ProductInfoEntity(
	val url: String,
	val pageType: String,
	val productInfo: ProductInfo?,
	val cachedAt: LocalDateTime,
)
