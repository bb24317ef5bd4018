/*
 * Paging metadata JSON: per_page maps to perPage, total keeps its name, both null when absent.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ProductMetaDto(
    @SerialName("per_page") val perPage: Int? = null,
    val total: Int? = null,
)
