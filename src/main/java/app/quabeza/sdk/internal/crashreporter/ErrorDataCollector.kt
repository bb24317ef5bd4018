package app.quabeza.sdk.internal.crashreporter

import android.os.Build
import android.util.Log
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.AnalyticsSession
import app.quabeza.sdk.internal.data.network.model.ISO8601TimestampFormatter
import java.time.OffsetDateTime
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Collects all error event data for reporting.
 * 
 * Gathers information including:
 * - Error details (code, message, stack trace)
 * - Environment information (installation ID, package name, timestamps, endpoints)
 * - Device information (manufacturer, model, OS version)
 * - Contextual information (timezone, locale, thread name)
 * 
 * This data is used to construct an [ErrorEventDto].
 */
internal object ErrorDataCollector {
    
    /**
     * Each call gets a fresh random ID, so calling twice for the same error yields two distinct
     * events.
     */
    fun createErrorEvent(
        nonFatalError: NonFatalError,
        throwable: Throwable? = null,
        customData: Map<String, String>? = null,
        threadName: String = Thread.currentThread().name,
    ): ErrorEventDto {
        val config = Deps.sdkConfig

        val code = nonFatalError.code
        // The throwable's message wins over the error's default, and the stack trace stays null
        // without a throwable.
        val message = throwable?.message ?: nonFatalError.message
        val stackTrace = throwable?.let { Log.getStackTraceString(it) }
        // Null custom data becomes an empty map, so the context always carries a non-null map.
        val data = customData ?: emptyMap()
        val eventId = UUID.randomUUID().toString()
        val installID = config.installationId
        val timestamp = currentTimestamp()
        val packageName = config.appPackageName
        val appVersion = config.appVersion
        val environment = environment()
        val deviceInfo = collectDeviceInfo()
        val errorContext = collectErrorContext(data, threadName)

        return ErrorEventDto(
            id = eventId,
            installationId = installID,
            type = code,
            severity = "error",
            message = message,
            stackTrace = stackTrace,
            userTimestamp = timestamp,
            source = packageName,
            appVersion = appVersion,
            environment = environment,
            deviceInfo = deviceInfo,
            context = errorContext
        )
    }
    
    fun currentTimestamp(): String {
        // OffsetDateTime.now() takes the device's current zone offset, not UTC.
        return ISO8601TimestampFormatter.formatter.format(OffsetDateTime.now())
    }
    
    fun environment(): String {
        return "prod"
    }
    
    fun collectDeviceInfo(): DeviceInfoDto {
        return DeviceInfoDto(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            sdkInt = Build.VERSION.SDK_INT
        )
    }
    
    /**
     * By default the thread name is read from the calling thread; a caller running elsewhere passes
     * the name of the thread where the error happened.
     */
    fun collectErrorContext(customData: Map<String, String>, threadName: String = Thread.currentThread().name): ErrorContextDto {
        val timezone = TimeZone.getDefault().id
        val locale = Locale.getDefault().toString()
        val sessionId = AnalyticsSession.sessionId
        
        return ErrorContextDto(
            threadName = threadName,
            timezone = timezone,
            locale = locale,
            sessionId = sessionId,
            customData = customData
        )
    }
}
