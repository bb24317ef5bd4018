/*
 * Onboarding-category events, one function per user action. Each function creates a builder, sets
 * the event name, adds any string parameters and tracks it at once, so calls don't depend on each
 * other's order. Step numbers are joined straight onto some names. For example, logNextStep(2)
 * sends "next2", so each step becomes its own event name rather than a parameter. The only outside
 * state read here is the offer display count in shared preferences. Every value is stored with
 * putString, so numbers and booleans are sent as text.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.Deps

object OnboardingAnalytics {
    fun logQuestionnaireSubmit(choiceNumber: Int) {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("questionnaire_submit")
        // The choice number is sent as its decimal text, for example 3 becomes "3".
        builder.putString("choice", "$choiceNumber")
        Analytics.trackEvent(builder)
    }

    fun logSwipeBack(currentStep: Int) {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        // No separator is used, so step 1 gives "swipe_back1" and step 12 gives "swipe_back12".
        builder.setName("swipe_back$currentStep")
        Analytics.trackEvent(builder)
    }

    fun logSwipeForward(currentStep: Int) {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("swipe_forward$currentStep")
        Analytics.trackEvent(builder)
    }

    fun logMoreDetailsClose() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("more_details_close")
        Analytics.trackEvent(builder)
    }

    fun logMoreDetailsShow() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("more_details_show")
        Analytics.trackEvent(builder)
    }

    fun logNotNow() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("not_now")
        Analytics.trackEvent(builder)
    }

    fun logQuestionnaireClose() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("questionnaire_close")
        Analytics.trackEvent(builder)
    }

    fun logQuestionnaireShow() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("questionnaire_show")
        Analytics.trackEvent(builder)
    }

    /**
     * The event name "show" is shared with other categories, so the Onboarding category is what
     * identifies it.
     */
    fun logOfferShown() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("show")
        // This reads a count stored under this key elsewhere. A missing key returns 0.
        val offerDisplayCount =
            Deps.sharedPrefs
                .getInt("offer_display_event_count", 0)
        // When the count is zero or negative, offer_display_count is left out of the event.
        if (offerDisplayCount > 0) {
            builder.putString("offer_display_count", "$offerDisplayCount")
        }
        Analytics.trackEvent(builder)
    }

    fun logEnableIntegration() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("enable_integration")
        Analytics.trackEvent(builder)
    }

    fun logMoreDetailsAck() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("more_details_ack")
        Analytics.trackEvent(builder)
    }

    fun logClose() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("close")
        Analytics.trackEvent(builder)
    }

    fun logNextStep(currentStep: Int) {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("next$currentStep")
        Analytics.trackEvent(builder)
    }

    fun logPermissionResult(isGranted: Boolean) {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("permission")
        // The boolean is sent as the string "true" or "false".
        builder.putString("granted", "$isGranted")
        Analytics.trackEvent(builder)
    }

    fun logBackToApp() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("back_to_app")
        Analytics.trackEvent(builder)
    }

    /**
     * Unlike the swipe and next events, the step goes into the step_no parameter rather than the
     * name.
     */
    fun logBack(currentStep: Int, fromOs: Boolean) {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("back")
        builder.putString("step_no", "$currentStep")
        // fromOs selects "os"; any other back action is labelled "in-app".
        builder.putString("type", if (fromOs) "os" else "in-app")
        Analytics.trackEvent(builder)
    }
}
