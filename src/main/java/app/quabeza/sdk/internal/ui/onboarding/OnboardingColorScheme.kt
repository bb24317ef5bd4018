package app.quabeza.sdk.internal.ui.onboarding

/**
 * Colours the activity applies to its own views; the selected slide's indicator gets
 * activeIndicatorColor.
 */
internal data class OnboardingColorScheme(
    val activeIndicatorColor: Int,
)
