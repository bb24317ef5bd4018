package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.Deps

/**
 * Each method sends one Onboarding event and holds no state of its own.
 */
object OnboardingAnalytics {
    fun logQuestionnaireSubmit(choiceNumber: Int) {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("questionnaire_submit")
        // The choice is sent as a string, e.g. 3 becomes "3".
        builder.putString("choice", "$choiceNumber")
        analytics.trackEvent(builder)
    }

    fun logSwipeBack(currentStep: Int) {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        // The step is part of the event name, e.g. step 2 gives "swipe_back2", so each step is a
        // separate event.
        builder.setName("swipe_back$currentStep")
        analytics.trackEvent(builder)
    }

    fun logSwipeForward(currentStep: Int) {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("swipe_forward$currentStep")
        analytics.trackEvent(builder)
    }

    fun logMoreDetailsClose() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("more_details_close")
        analytics.trackEvent(builder)
    }

    fun logMoreDetailsShow() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("more_details_show")
        analytics.trackEvent(builder)
    }

    fun logNotNow() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("not_now")
        analytics.trackEvent(builder)
    }

    fun logQuestionnaireClose() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("questionnaire_close")
        analytics.trackEvent(builder)
    }

    fun logQuestionnaireShow() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("questionnaire_show")
        analytics.trackEvent(builder)
    }

    fun logOfferShown() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("show")
        // The count comes from shared prefs and defaults to 0 when it is absent.
        val offerDisplayCount =
            Deps.getSharedPrefs()
                .getInt("offer_display_event_count", 0)
        // The parameter is sent only for positive counts; zero or missing counts omit it.
        if (offerDisplayCount > 0) {
            builder.putString("offer_display_count", "$offerDisplayCount")
        }
        analytics.trackEvent(builder)
    }

    fun logEnableIntegration() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("enable_integration")
        analytics.trackEvent(builder)
    }

    fun logMoreDetailsAck() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("more_details_ack")
        analytics.trackEvent(builder)
    }

    fun logClose() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("close")
        analytics.trackEvent(builder)
    }

    fun logNextStep(currentStep: Int) {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        // The step is part of the name, e.g. step 1 sends "next1".
        builder.setName("next$currentStep")
        analytics.trackEvent(builder)
    }

    fun logPermissionResult(isGranted: Boolean) {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("permission")
        // Sent as the string "true" or "false".
        builder.putString("granted", "$isGranted")
        analytics.trackEvent(builder)
    }

    fun logBackToApp() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("back_to_app")
        analytics.trackEvent(builder)
    }

    /**
     * Unlike the swipe events, the step goes in a parameter, and the type tells an OS back press
     * from an in-app one.
     */
    fun logBack(currentStep: Int, fromOs: Boolean) {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
        builder.setName("back")
        builder.putString("step_no", "$currentStep")
        builder.putString("type", if (fromOs) "os" else "in-app")
        analytics.trackEvent(builder)
    }
}
