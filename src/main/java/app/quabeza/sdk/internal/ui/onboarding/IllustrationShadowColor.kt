/*
 * Serializable shadow settings: a hex color string, an integer radius and a gradient coordinate
 * point.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.Serializable

@Serializable
internal data class IllustrationShadowColor(
    val hex: String,
    val radius: Int,
    val point: OnboardingGradientColorCoordinate
)
