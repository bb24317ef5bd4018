/*
 * Serializable page result: a required page type, plus optional product details and URL.
 */
package app.quabeza.sdk.internal.ui

import kotlinx.serialization.Serializable

@Serializable
internal data class PageInfoResult(
    val pageType: String,
    val productInfo: ProductInfo? = null,
    val url: String? = null
)
