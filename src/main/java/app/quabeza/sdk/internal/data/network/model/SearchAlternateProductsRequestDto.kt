package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.Serializable

/**
 * What is known of the product on the current page; null fields are left out of the body.
 */
@Serializable
internal data class SearchAlternateProductsRequestDto(
    val url: String? = null,
    val name: String? = null,
    val brand: String? = null,
    val category: String? = null,
    val barcode: String? = null,
)
