/*
 * Serializable feature toggles, holding only the switch for alternatives search.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
data class FeatureConfig(
    val alternativesSearchEnabled: Boolean
)
