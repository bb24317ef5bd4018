package app.quabeza.sdk.internal.ui.onboarding

/**
 * index is the slide's adapter position; order is the sort key the activity orders slides by.
 */
internal enum class OnboardingSlideIndex(val index: Int, val order: Int) {
    FIRST(0, 0),
    SECOND(1, 1),
    THIRD(2, 2),
    FORTH(3, 3),
}
