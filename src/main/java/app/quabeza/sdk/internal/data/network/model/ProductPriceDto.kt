package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.Serializable

/**
 * An amount as the server writes it (a decimal string) with its currency code.
 */
@Serializable
internal data class ProductPriceDto(
    val amount: String? = null,
    val currency: String? = null,
)
