package app.quabeza.sdk.internal.crashreporter

import android.os.Build
import android.util.Log
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.AnalyticsSession
import java.util.UUID

/**
 * Helper responsible for collecting crash-related context from the current runtime.
 */
internal object CrashDataCollector {

    /**
     * Collect all necessary crash data including device info, stack trace, and session context.
     *
     * @param thread The thread where crash occurred
     * @param throwable The exception that caused the crash
     * @return CrashDataDto with all collected information
     */
    fun collect(thread: Thread, throwable: Throwable): CrashDataDto {
        // Read once so that the endpoint and installation ID come from the same config object.
        val sdkConfig = Deps.sdkConfig

        // crashId is a new random UUID on each call, so collecting the same throwable twice gives
        // two IDs. The timestamp is wall-clock milliseconds at collection time.
        return CrashDataDto(
            crashId = UUID.randomUUID().toString(),
            timestamp = System.currentTimeMillis(),
            sdkVersion = "2.0.3",
            appVersion = sdkConfig.appVersion,
            deviceId = sdkConfig.installationId,
            threadName = thread.name,
            exceptionType = throwable.javaClass.name,
            exceptionMessage = throwable.message,
            stackTrace = Log.getStackTraceString(throwable),
            sessionId = AnalyticsSession.sessionId,
            deviceInfo = collectDeviceInfo(),
        )
    }

    private fun collectDeviceInfo(): DeviceInfoDto {
        return DeviceInfoDto(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            sdkInt = Build.VERSION.SDK_INT,
        )
    }
}
