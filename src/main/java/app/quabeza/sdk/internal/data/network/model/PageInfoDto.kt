package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Links to the next and previous page; either may be null.
 */
@Serializable
internal data class PageInfoDto(
    @SerialName("next_page") val nextPage: String?,
    @SerialName("previous_page") val previousPage: String?,
)
