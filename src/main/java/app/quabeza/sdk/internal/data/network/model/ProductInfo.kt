/*
 * Reference-product JSON shape; image_url maps to imageUrl, and absent keys decode as null.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ProductInfo(
    val barcode: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val name: String? = null,
)
