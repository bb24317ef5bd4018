/*
 * Describes a gradient decoded with kotlinx.serialization: a type string, its list of stops, and
 * start and end coordinates read from the keys start_point and end_point.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class OnboardingGradientColors(

    val type: String,
    val stops: List<OnboardingGradientColorStop>,
    @SerialName("start_point")
    val startPoint: OnboardingGradientColorCoordinate,
    @SerialName("end_point")
    val endPoint: OnboardingGradientColorCoordinate

)
