package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The JSON "type" field picks the subclass: "solid" decodes as SolidColor, "gradient" as
 * GradientColor.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@JsonClassDiscriminator(discriminator = "type")
internal sealed class OnboardingColor {

    @Serializable
    @SerialName("solid")
    data class SolidColor(
        val hex: String,
    ) : OnboardingColor()

    @Serializable
    @SerialName("gradient")
    data class GradientColor(
        // The JSON "type" key is the class discriminator, so it is not a field of its own here.
        @Transient val type: String = "gradient",
        val colors: OnboardingGradientColors
    ) : OnboardingColor()

}
