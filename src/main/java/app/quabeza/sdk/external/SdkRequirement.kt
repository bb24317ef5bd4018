package app.quabeza.sdk.external

/**
 * A condition the host must meet for the SDK to work, as listed by QuabezaCSDK.unmetRequirements.
 */
enum class SdkRequirement {
    ACCESSIBILITY,
}
