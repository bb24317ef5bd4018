package app.quabeza.sdk.internal.ui.onboarding

import java.util.Comparator

/**
 * Ascending by slideIndex.order. Equal orders return 0, so stable sorts keep their order.
 */
internal class OnboardingActivityOnCreateLambda12Comparator : Comparator<OnboardingSlide> {
    override fun compare(o1: OnboardingSlide, o2: OnboardingSlide): Int =
        compareValues(o1.slideIndex.order, o2.slideIndex.order)
}
