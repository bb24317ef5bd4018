/*
 * Records non-fatal errors in the background. log notes the calling thread's name, then launches
 * on a shared IO scope. There it drops errors marked log-only or still on cooldown, and starts a
 * cooldown when the error asks for one. It then merges the error's own throwable and data with the
 * arguments, saves an event through Deps.errorStorage and schedules ErrorUploadWorker. Any
 * Exception thrown along the way is caught and logged with the error's code.
 */
package app.quabeza.sdk.internal.crashreporter

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class NonFatalHandler {
    fun log(nonFatalError: NonFatalError, throwable: Throwable? = null, customData: Map<String, Any?>? = null) {
        // Read here, on the thread where the error happened, not on the IO thread below.
        val threadName = Thread.currentThread().name
        scope.launch {
            try {
                SLog.d("Non-fatal error logged: code - ${nonFatalError.code}, message - ${nonFatalError.message}")

                if (nonFatalError.shouldOnlyLog) return@launch

                // The cooldown is checked before one is added, so the occurrence that starts a
                // cooldown is still saved.
                if (NonFatalCooldown.isOnCooldown(nonFatalError, customData)) return@launch

                if (nonFatalError.needsCooldown) {
                    NonFatalCooldown.addCooldownForError(nonFatalError, customData)
                }

                // For Custom errors, the throwable and data carried on the error win, and the
                // arguments are used only when those are null.
                val realThrowable = when (nonFatalError) {
                    is NonFatalError.Custom -> nonFatalError.throwable ?: throwable
                    else -> throwable
                }
                // Every value is turned into a string by template, so a null value is stored as
                // the text "null".
                val realCustomData = when (nonFatalError) {
                    is NonFatalError.Custom -> nonFatalError.customData ?: customData
                    else -> customData
                }?.mapValues { "${it.value}" }
                // Picks the createErrorEvent call that takes a throwable only when one exists
                // after the merge above.
                Deps.errorStorage.saveError(
                    if (realThrowable != null) {
                        ErrorDataCollector.createErrorEvent(
                            nonFatalError = nonFatalError,
                            throwable = realThrowable,
                            customData = realCustomData,
                            threadName = threadName
                        )
                    } else {
                        ErrorDataCollector.createErrorEvent(
                            nonFatalError = nonFatalError,
                            customData = realCustomData,
                            threadName = threadName
                        )
                    }
                )

                ErrorUploadWorker.schedule(Deps.context)
            } catch (e: Exception) {
                SLog.e("Failed to log non-fatal error: ${nonFatalError.code}", e)
            }
        }
    }

    companion object {
        /**
         * SupervisorJob keeps one failed job from cancelling the scope, so later log calls still
         * launch.
         */
        private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        val instance = NonFatalHandler()
    }
}
