/*
 * Serializable search details with a required original value and an optional input type and
 * resolved barcode, mapped from snake_case names.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchDetails(
    @SerialName("input_type")
    val inputType: String?,
    @SerialName("original_value")
    val originalValue: String,
    @SerialName("resolved_barcode")
    val resolvedBarcode: String?,
)
