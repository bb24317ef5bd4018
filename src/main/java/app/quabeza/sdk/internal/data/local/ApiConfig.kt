/*
 * Serializable value with a single disableAll flag, encoded by kotlinx serialization.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
data class ApiConfig(val disableAll: Boolean)
