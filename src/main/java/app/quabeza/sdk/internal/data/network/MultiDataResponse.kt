package app.quabeza.sdk.internal.data.network

import kotlinx.serialization.Serializable

/**
 * Wrapper for a JSON object holding a `data` list and an optional `meta` object.
 */
@Serializable
data class MultiDataResponse<T, R>(
    val data: List<T>,
    val meta: R? = null,
)
