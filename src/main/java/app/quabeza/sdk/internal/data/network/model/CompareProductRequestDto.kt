/*
 * Serializes a product comparison request that carries a URL or barcode and two currency-detection
 * flags.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both identifiers default to null, and both detection flags default to true.
 */
@Serializable
internal data class CompareProductRequestDto(
    val url: String? = null,
    val barcode: String? = null,
    @SerialName("detect_conversion_currency")
    val autoDetectConversionCurrency: Boolean = true,
    @SerialName("detect_search_currency")
    val autoDetectSearchCurrency: Boolean = true,
)
