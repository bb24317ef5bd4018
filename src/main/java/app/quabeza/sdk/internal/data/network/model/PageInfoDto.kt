package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Property lastPage is read from the "previous_page" JSON key.
 */
@Serializable
internal data class PageInfoDto(
    @SerialName("next_page") val nextPage: String?,
    @SerialName("previous_page") val lastPage: String?,
)
