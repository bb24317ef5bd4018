/*
 * Wraps one required data value with optional meta defaulting to null.
 */
package app.quabeza.sdk.internal.data.network

import kotlinx.serialization.Serializable

@Serializable
data class SingleDataResponse<T, R>(
    val data: T,
    val meta: R? = null,
)
