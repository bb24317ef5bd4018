package app.quabeza.sdk.internal.crashreporter

import android.content.Context
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Uncaught exception handler that captures SDK internal crashes and then
 * delegates to the original handler.
 *
 * Scope: captures only crashes whose stack trace includes the SDK package
 * (`app.quabeza.sdk`). Crash data is stored and an upload is scheduled.
 */
internal class QuabezaCrashHandler private constructor(
    private val context: Context,
    private val originalHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    /**
     * compareAndSet lets exactly one caller proceed, even when install runs concurrently.
     */
    companion object {
        private val installed = AtomicBoolean(false)
        const val SDK_PACKAGE_PREFIX = "app.quabeza.sdk"

        /**
         * Install the SDK crash handler.
         * Safe to call multiple times - only installs once.
         *
         * @param context Context used to obtain the application context
         */
        fun install(context: Context) {
            if (!installed.compareAndSet(false, true)) {
                SLog.d("QuabezaCrashHandler already installed, skipping")
                return
            }

            // Captured before replacement so that every crash, SDK or not, is still forwarded to
            // it.
            val originalHandler = Thread.getDefaultUncaughtExceptionHandler()

            // Prevent double-installation
            if (originalHandler is QuabezaCrashHandler) {
                SLog.w("Original handler is already QuabezaCrashHandler, potential duplicate installation!")
                // Clearing the flag lets a later install call try again instead of being skipped.
                installed.set(false) // Reset flag
                return
            }

            // The application context is kept because this handler lives for the whole process.
            Thread.setDefaultUncaughtExceptionHandler(
                QuabezaCrashHandler(
                    context = context.applicationContext,
                    originalHandler = originalHandler,
                ),
            )
            SLog.i("QuabezaCrashHandler installed successfully (original: ${originalHandler?.javaClass?.simpleName})")
        }
    }

    /**
     * Runs on the crashing thread. Non-SDK crashes go straight to the original handler. If there
     * was no original handler, nothing runs afterwards.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // Only handle if this crash originated within our SDK
            val isSdkCrash = isSdkCrash(throwable)

            if (isSdkCrash) {
                SLog.w("SDK crash detected, collecting crash data")
                handleCrash(thread, throwable)
            }
        } catch (e: Exception) {
            // Never throw from crash handler
            SLog.e("Error in crash handler", e)
        } finally {
            // Always call the original handler
            originalHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Matches a frame in the throwable or any of its causes whose class name starts with the
     * prefix. Suppressed exceptions are not examined.
     */
    private fun isSdkCrash(throwable: Throwable): Boolean {
        val visited = mutableSetOf<Throwable>()
        var currentThrowable: Throwable? = throwable

        // Walk through the full exception chain (crash + causes)
        while (currentThrowable != null) {
            // Avoid infinite loops in case of circular cause chains
            if (!visited.add(currentThrowable)) break

            val trace = currentThrowable.stackTrace
            for (element in trace)
                if (element.className.startsWith(SDK_PACKAGE_PREFIX))
                    return true

            // Move to the next exception in the cause chain
            currentThrowable = currentThrowable.cause
        }

        return false
    }

    /**
     * Saving happens before enqueueing, so a save failure skips the upload. Any Exception is
     * logged here and never reaches uncaughtException.
     */
    private fun handleCrash(thread: Thread, throwable: Throwable) {
        try {
            val crashData = CrashDataCollector.collect(thread, throwable)

            // Store crash data
            CrashStorage.saveCrash(context, crashData)

            // Schedule upload
            CrashUploadWorker.schedule(context)

            SLog.i("SDK crash data collected and upload scheduled (ID: ${crashData.crashId})")
        } catch (e: Exception) {
            // Never throw from crash handling
            SLog.e("Failed to handle SDK crash", e)
        }
    }
}
