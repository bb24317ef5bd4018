package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Style properties related to shape of views including corner radius of buttons.
 */
@Serializable
internal data class OnboardingShapeStyling(

    @SerialName("button_primary_radius")
    val primaryButtonCornerRadius: Int,
    @SerialName("button_secondary_radius")
    val secondaryButtonCornerRadius: Int

)
