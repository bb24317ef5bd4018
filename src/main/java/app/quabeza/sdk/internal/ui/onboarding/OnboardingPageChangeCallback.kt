/*
 * Responds to ViewPager2 page selection by restyling the indicators and rewiring the activity's
 * buttons for the selected slide. It first tints every indicator with the outline color, then
 * gives only the selected slide's indicator the active color, clears the overlay type and
 * reattaches both button listeners. The last step tells the activity which slide is now shown.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.quabeza.sdk.R
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.external.QuabezaEvent
import app.quabeza.sdk.internal.analytics.OnboardingAnalytics

internal class OnboardingPageChangeCallback(
    private val indicators: List<ImageView>,
    private val activity: OnboardingActivity
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        indicators.forEach { indicator ->
            indicator.setColorFilter(
                ContextCompat.getColor(activity, R.color.quabeza_sdk_outlineVariant)
            )
        }
        // The skip button shows only on slides that have an indicator.
        activity.getSkipButton()?.visibility = if (activity.getSlides()[position].hasIndicator) {
            View.VISIBLE
        } else {
            View.GONE
        }
        activity.getSlides()[position].indicatorImageView?.setColorFilter(
            activity.getColorScheme().activeIndicatorColor
        )
        activity.setOverlayViewType(null)
        // Listeners are set again on every selection, replacing any earlier ones. The primary
        // button advances when the activity allows it; otherwise it reports abandonment and closes
        // the task.
        activity.getPrimaryButton()?.setOnClickListener {
            OnboardingAnalytics.logClose()
            if (activity.canProceed()) {
                activity.proceed()
            } else {
                QuabezaCSDK.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)
                activity.finishAndRemoveTask()
            }
        }
        activity.getAbandonButton()?.setOnClickListener {
            OnboardingAnalytics.logClose()
            QuabezaCSDK.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)
            activity.finishAndRemoveTask()
        }
        activity.onSlideChanged(position)
    }
}
