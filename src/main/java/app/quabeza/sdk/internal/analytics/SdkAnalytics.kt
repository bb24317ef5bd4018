/*
 * Sends Sdk-category events: a one-time "sdk_start" guarded by a shared-preferences flag, and an
 * "offer_display" event tagged with a context string.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.Deps

internal fun logSdkStartOnce() {
    val sharedPrefs = Deps.sharedPrefs
    // Once the flag is true, later calls send nothing.
    if (!sharedPrefs.getBoolean("sdk_start_sent_key", false)) {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Sdk)
        builder.setName("sdk_start")
        Analytics.trackEvent(builder)

        val edit = sharedPrefs.edit()
        edit.putBoolean("sdk_start_sent_key", true)
        // apply updates the in-memory preferences right away and writes to disk later, so a later
        // call in the same process already sees the flag.
        edit.apply()
    }
}

internal fun logOfferDisplay(context: String) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Sdk)
    builder.setName("offer_display")
    builder.putString("context", context)
    Analytics.trackEvent(builder)
}
