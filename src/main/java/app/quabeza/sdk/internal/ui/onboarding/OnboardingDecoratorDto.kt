/*
 * Decodes onboarding decorator JSON into a sealed hierarchy, choosing the subtype from the
 * "schema_version" value. parseOnboardingDecorator builds a Json instance through configureJson,
 * whose serializers module sends unrecognized schema versions to Unknown and unrecognized
 * OnboardingColor discriminators to SolidColor. Empty input returns null before any decoding
 * happens.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

@Serializable
@JsonClassDiscriminator("schema_version")
internal sealed class OnboardingDecoratorDto {
    /**
     * Chosen when schema_version is "1"; all three fields are required because none has a default
     * value.
     */
    @Serializable
    @SerialName("1")
    data class OnboardingV1Decorator(
        @SerialName("content") val content: ContentStylingDto,
        @SerialName("ui_styling") val uiModeStyling: OnboardingUiModeDto,
        @SerialName("shape_styling") val shapeStyling: OnboardingShapeStyling,
    ) : OnboardingDecoratorDto()

    @Serializable
    object Unknown : OnboardingDecoratorDto()
}

/**
 * Parses JSON string into OnboardingDecoratorDto.
 * Automatically chooses the correct version based on the "schema_version" field.
 * Returns `null` if the string is empty.
 */
internal fun parseOnboardingDecorator(
    jsonString: String,
): OnboardingDecoratorDto? {
    if (jsonString.isEmpty()) return null

    val json = Json {
        configureJson()
    }

    return json.decodeFromString<OnboardingDecoratorDto>(
        string = jsonString
    )
}

private fun unknownDecoratorDeserializer(@Suppress("unused") _input: String?) =
    OnboardingDecoratorDto.Unknown.serializer()

private fun solidColorDeserializer(@Suppress("unused") _input: String?) =
    OnboardingColor.SolidColor.serializer()

private fun JsonBuilder.configureJson() {
    ignoreUnknownKeys = true
    prettyPrint = true
    isLenient = true
    encodeDefaults = true
    serializersModule = SerializersModule {
        polymorphic(
            OnboardingDecoratorDto::class,
        ) {
            // Any other schema_version, such as "2", or a missing one (passed as null), decodes as
            // Unknown instead of throwing.
            defaultDeserializer { unknownDecoratorDeserializer(it) }

        }

        polymorphic(
            OnboardingColor::class,
        ) {
            // OnboardingColor values with an unrecognized or missing discriminator decode as
            // SolidColor.
            defaultDeserializer { solidColorDeserializer(it) }
        }
    }
}
