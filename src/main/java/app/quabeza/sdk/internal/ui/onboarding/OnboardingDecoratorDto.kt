package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("schema_version")
internal sealed class OnboardingDecoratorDto {
    @Serializable
    @SerialName("1")
    data class OnboardingV1Decorator(
        @SerialName("content") val content: ContentStylingDto,
        @SerialName("ui_styling") val uiModeStyling: OnboardingUiModeDto,
        @SerialName("shape_styling") val shapeStyling: OnboardingShapeStyling,
    ) : OnboardingDecoratorDto()

    /**
     * Returned for any schema_version with no matching subclass, through the default deserializer.
     */
    @Serializable
    object Unknown : OnboardingDecoratorDto()
}
