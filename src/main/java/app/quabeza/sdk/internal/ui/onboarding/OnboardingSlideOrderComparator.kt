/*
 * Sorts onboarding slides in ascending order of their slide index's order value.
 */
package app.quabeza.sdk.internal.ui.onboarding

import java.util.Comparator

internal class OnboardingSlideOrderComparator : Comparator<OnboardingSlide> {
    override fun compare(o1: OnboardingSlide, o2: OnboardingSlide): Int =
        compareValues(o1.slideIndex.order, o2.slideIndex.order)
}
