/*
 * Serializable pair of color stylings for dark and light UI mode, read from the dark_styling and
 * light_styling keys.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class OnboardingUiModeDto(
    @SerialName("dark_styling")  val darkStyling: OnboardingColorStyling,
    @SerialName("light_styling") val lightStyling: OnboardingColorStyling,
)
