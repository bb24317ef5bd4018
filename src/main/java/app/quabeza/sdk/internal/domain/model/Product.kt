/*
 * Identifies a product by barcode, name and image URL, each nullable.
 */
package app.quabeza.sdk.internal.domain.model

internal data class Product(
    val barcode: String?,
    val imageUrl: String?,
    val name: String?
)
