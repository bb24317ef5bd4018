package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.ui.ProductInfo
import java.time.LocalDateTime
import app.quabeza.sdk.internal.ui.PageInfoResult
import java.net.URI

/**
 * Cached page detection result for a URL.
 */
internal data class ProductInfoEntity(
	val url: String,
	val pageType: String,
	val productInfo: ProductInfo?,
	val cachedAt: LocalDateTime,
)

/**
 * Lowercases the host, joins it with the path and strips a leading "www.".
 * Returns the input unchanged if it cannot be parsed.
 */
internal fun normalizeUrl(url: String): String {
	return try {
		val uri = URI(url)
		val host = uri.host?.lowercase() ?: ""
		"$host${uri.path}".removePrefix("www.")
	} catch (e: Exception) {
		// Input with spaces or other illegal characters lands here.
		url
	}
}

/**
 * Convert ProductInfoEntity to PageInfoResult.
 */
internal fun ProductInfoEntity.toPageInfoResult(): PageInfoResult {
	return PageInfoResult(
		pageType = pageType,
		productInfo = productInfo,
		url = this.url,
	)
}

/**
 * Convert PageInfoResult to ProductInfoEntity.
 */
internal fun PageInfoResult.toProductInfoEntity(): ProductInfoEntity {
	return ProductInfoEntity(
		url = normalizeUrl(url ?: ""),
		pageType = pageType,
		productInfo = productInfo,
		cachedAt = LocalDateTime.now(),
	)
}
