/*
 * Decodes the metadata of a product comparison from JSON, mapping snake_case keys to Kotlin
 * properties.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default or is nullable, so decoding fails when any key is missing or null.
 */
@Serializable
internal data class ProductCompareMetaDto(
    val currencies: List<String>,
    @SerialName("currency_conversion_used") val currencyConversionUsed: Boolean,
    val search: SearchDetails,
    @SerialName("total_offers") val totalOffers: Int,
)
