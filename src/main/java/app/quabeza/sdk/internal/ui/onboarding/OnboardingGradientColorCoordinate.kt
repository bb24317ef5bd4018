/*
 * Serializable pair of float x and y coordinates.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingGradientColorCoordinate(
    val x: Float,
    val y: Float,
)
