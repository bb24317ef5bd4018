package app.quabeza.sdk.internal.ui.onboarding

/**
 * Overlay shown above the slides; null means no overlay.
 */
internal enum class OnboardingOverlayViewType {
    MORE_DETAILS,
}
