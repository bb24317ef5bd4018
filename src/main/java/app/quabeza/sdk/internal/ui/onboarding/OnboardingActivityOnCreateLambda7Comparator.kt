package app.quabeza.sdk.internal.ui.onboarding

import java.util.Comparator

/**
 * Orders slides by slideIndex.order, smallest first. Equal orders compare as zero.
 */
internal class OnboardingActivityOnCreateLambda7Comparator : Comparator<OnboardingSlide> {
    override fun compare(o1: OnboardingSlide, o2: OnboardingSlide): Int =
        compareValues(o1.slideIndex.order, o2.slideIndex.order)
}
