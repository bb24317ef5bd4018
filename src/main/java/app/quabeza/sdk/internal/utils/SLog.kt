package app.quabeza.sdk.internal.utils

import android.util.Log
import app.quabeza.sdk.external.CustomLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's log: every line goes to android.util.Log and to each logger added through
 * QuabezaCSDK.addCustomLogger. It reads nothing from Deps, since Deps' own lazies and the crash
 * handler log through it.
 */
internal object SLog {
    private const val TAG = "Acme"

    private val loggers = CopyOnWriteArrayList<CustomLogger>()

    fun addLogger(logger: CustomLogger) {
        loggers.add(logger)
    }

    fun d(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
        loggers.forEach { it.d(message) }
    }

    fun i(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
        loggers.forEach { it.i(message) }
    }

    fun w(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
        loggers.forEach { it.w(message, throwable) }
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
        loggers.forEach { it.e(message, throwable) }
    }
}
