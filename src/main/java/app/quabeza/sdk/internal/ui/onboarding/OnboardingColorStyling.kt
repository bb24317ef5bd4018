/*
 * Describes the onboarding color scheme decoded from JSON, mapping snake_case keys to properties.
 * Most accept a solid or gradient color, but the accent must be solid and the shadow uses its own
 * type.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is missing.
 */
@Serializable
internal data class OnboardingColorStyling (
    @SerialName("button_primary_back_color")
    val primaryButtonBackgroundColor : OnboardingColor,

    @SerialName("button_primary_text_color")
    val primaryButtonTextColor : OnboardingColor,

    @SerialName("button_secondary_back_color")
    val secondaryButtonBackgroundColor : OnboardingColor,

    @SerialName("button_secondary_text_color")
    val secondaryButtonTextColor : OnboardingColor,

    @SerialName("button_tertiary_text_color")
    val tertiaryButtonTextColor : OnboardingColor,

    @SerialName("accent_color")
    val accentColor : OnboardingColor.SolidColor,

    @SerialName("illustration_color")
    val illustrationTintColor : OnboardingColor,

    @SerialName("illustration_shadow")
    val illustrationShadowColor : IllustrationShadowColor

)
