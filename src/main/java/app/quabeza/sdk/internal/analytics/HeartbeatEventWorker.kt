/*
 * WorkManager coroutine worker that, while the accessibility service is enabled, sends an
 * Install-category "heartbeat" event carrying a first-time flag and then marks heartbeat as
 * tracked.
 */
package app.quabeza.sdk.internal.analytics

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.quabeza.sdk.external.QuabezaCSDK

internal class HeartbeatEventWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        // When the service is off, nothing is sent, but the worker still reports success.
        if (QuabezaCSDK.isAccessibilityServiceEnabled()) {
            val install = AnalyticsName.EventCategory.Install
            val builder = AnalyticsEvent.Builder(install)
            builder.setName("heartbeat")
            builder.putBoolean(
                "first_time",
                Analytics.isFirstTimeEvent(
                    install, "heartbeat"
                )
            )
            Analytics.trackEvent(builder, false)

            // The event is marked as tracked after it is sent, so the flag above reflects the
            // earlier state.
            Analytics.markFirstTimeTracked(install, "heartbeat")
        }
        return Result.success()
    }
}
