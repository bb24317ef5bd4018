/*
 * Describes one gradient stop, decoded with kotlinx.serialization: a float location and a hex
 * colour string.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.Serializable

@Serializable
internal data class OnboardingGradientColorStop(

    val location: Float,
    val hex: String

)
