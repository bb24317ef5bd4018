/*
 * Declares a serializable record holding one campaign id.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
data class OverrideInfo(
    val campaignId: String,
)
