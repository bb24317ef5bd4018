/*
 * Sends the Install "extension_activated" event with a first-time flag that is marked after
 * sending, and schedules the daily heartbeat worker.
 */
package app.quabeza.sdk.internal.analytics

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import app.quabeza.sdk.internal.Deps
import java.time.Duration

internal fun trackExtensionActivated() {
    val install = AnalyticsName.EventCategory.Install
    val builder = AnalyticsEvent.Builder(install)
    builder.setName("extension_activated")
    builder.putBoolean(
        "first_time",
        Analytics.isFirstTimeEvent(install, "extension_activated")
    )
    Analytics.trackEvent(builder)

    Analytics.markFirstTimeTracked(install, "extension_activated")
}

internal fun scheduleHeartbeat() {
    // If workManager is null, nothing is scheduled. The class name is the unique work name, and
    // KEEP keeps an existing schedule instead of replacing it on repeated calls.
    Deps.workManager
        ?.enqueueUniquePeriodicWork(
            HeartbeatEventWorker::class.java.simpleName,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(HeartbeatEventWorker::class.java, Duration.ofDays(1))
                .build()
        )
}
