/*
 * Serializable holder that maps the JSON key program_name to a program name string.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ContentStylingDto(
    @SerialName("program_name")
    val programName: String
)
