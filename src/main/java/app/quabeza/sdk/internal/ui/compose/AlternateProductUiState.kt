/*
 * Immutable display data for one alternate product, with the price as ready-made text and an
 * optional brand image.
 */
package app.quabeza.sdk.internal.ui.compose

data class AlternateProductUiState(
    val id: String,
    val productName: String,
    val price: String,
    val productImageUrl: String,
    val brandName: String,
    val brandImageUrl: String?,
    val productUrl: String,
    val hasExtraSavings: Boolean,
)
