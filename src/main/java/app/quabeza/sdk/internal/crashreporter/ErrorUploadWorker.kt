/*
 * Uploads stored non-fatal error reports in batches as a background WorkManager job. schedule
 * enqueues a one-shot request under a unique name and requires a network connection. doWork reads
 * its pacing limits from the input data. It then repeatedly takes up to ten pending errors from
 * storage, drops any whose type is listed in the config's error filters, and sends the rest. After
 * each response it waits out the rest of the request window. The run ends when a short batch
 * arrives, the time or request budget is spent, or a failure asks WorkManager to retry.
 */
package app.quabeza.sdk.internal.crashreporter

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.http.isSuccess
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

internal class ErrorUploadWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Set only on the first doWork call on this instance, so elapsed time is measured from there.
     */
    private var startTimeMillis: Long? = null
    /**
     * Counts successful batch uploads made by this instance and is compared against maxRequests.
     */
    private var successfulUploads: Int = 0

    override suspend fun doWork(): Result {
        if (startTimeMillis == null) {
            startTimeMillis = System.currentTimeMillis()
        }

        // schedule puts only the request window into the input data, so the send duration and
        // request cap fall back to their defaults.
        val requestWindow =
            inputData.getInt(REQUEST_WINDOW_KEY, defaultRequestWindow)
        val maxSendDuration =
            inputData.getLong(MAX_SEND_DURATION_KEY, defaultSendDuration)
        val maxRequests =
            inputData.getInt(
                MAX_ALLOWED_REQUESTS_PER_RUN_KEY,
                defaultMaxRequests,
            )

        // runAttemptCount starts at 0, so attempts 0 to 2 upload and the fourth run gives up with
        // failure.
        if (runAttemptCount >= MAX_ALLOWED_RETRY_ATTEMPTS) {
            SLog.e("[errors] Error while uploading errors. Max retry attempts [$MAX_ALLOWED_RETRY_ATTEMPTS] reached. Stopping.")
            return Result.failure()
        }

        val config = Deps.sdkConfig

        // Returning success instead of retry keeps an unconfigured SDK from going through backoff.
        if (!config.hasCredentials()) {
            SLog.w("[errors] SDK not configured, skipping error upload")
            return Result.success()
        }

        val enabledFilters = config.errorFilters

        // "all" means error reporting is disabled — skip upload
        if ("all" in enabledFilters) {
            SLog.w("[errors] Non-fatal error reporting is disabled, skipping error upload")
            return Result.success()
        }

        val storage = Deps.errorStorage
        var totalSent = 0

        while (true) {
            // Errors whose type is in the filters are never sent but are still deleted along with
            // their batch.
            val errors = storage.getPendingErrors(maxBatchSize)
            val filteredErrors = errors.filter { it.type !in enabledFilters }

            if (errors.isEmpty()) break
            // A batch made only of filtered-out errors is dropped, so newer errors can follow.
            if (filteredErrors.isEmpty()) {
                storage.deleteErrors(errors.map { it.id })
                continue
            }

            SLog.i("[errors] Sending error batch [${filteredErrors.size}]")
            val requestStartTimeMillis = System.currentTimeMillis()

            // CancellationException is rethrown so that stopping the worker cancels the coroutine
            // instead of being turned into a retry.
            val response = try {
                Deps.csdkApi.uploadErrors(ErrorsUploadDto(filteredErrors))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SLog.e("[errors] Error while uploading error batch. Retrying", e)
                return Result.retry()
            }

            val requestDuration = System.currentTimeMillis() - requestStartTimeMillis
            val requestDurationInSeconds = TimeUnit.MILLISECONDS.toSeconds(requestDuration)
            // Truncated to whole seconds. With a 10 s window, a 2500 ms request counts as 2 s and
            // gives an 8 s wait. A 12 s request gives 0.
            val throttleDuration =
                (requestWindow - requestDurationInSeconds).coerceAtLeast(0L)
            SLog.d("[errors] Error upload request took [$requestDuration] millis. Throttling [$throttleDuration] seconds until next request")
            delay(throttleDuration.toDuration(DurationUnit.SECONDS))

            // A non-success response still waits out the throttle delay before the retry is
            // returned.
            if (response.isSuccess()) {
                successfulUploads++
                // Every fetched error is removed, including the filtered-out ones
                val ids = errors.map { it.id }
                storage.deleteErrors(ids)
                totalSent += filteredErrors.size
                SLog.d("[errors] Successfully sent batch of ${filteredErrors.size} error(s)")

                // The kept count is checked, so a full batch that was partly filtered also ends
                // the run.
                if (filteredErrors.size < maxBatchSize) break

                val now = System.currentTimeMillis()
                // The 0 fallback is not reached, because doWork sets startTimeMillis before the
                // loop.
                val elapsed = now - (startTimeMillis ?: 0L)

                if (elapsed >= maxSendDuration) {
                    val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsed)
                    SLog.d("[errors] Stopping error upload worker after $elapsedSeconds seconds")
                    return Result.success()
                }

                SLog.d("[errors] Error upload worker running for ${TimeUnit.MILLISECONDS.toSeconds(elapsed)} seconds")

                // With the defaults this stops after 6 successful batches.
                if (successfulUploads >= maxRequests) {
                    SLog.d("[errors] Stopping error upload worker after [$successfulUploads] requests")
                    return Result.success()
                }
            } else {
                SLog.e("[errors] Error while uploading errors: $response. Retrying")
                return Result.retry()
            }
        }

        SLog.i("[errors] Successfully sent all $totalSent error(s)")
        return Result.success()
    }

    companion object {
        private const val REQUEST_WINDOW_KEY = "request_window"
        private const val MAX_SEND_DURATION_KEY = "max_send_duration"
        private const val MAX_ALLOWED_REQUESTS_PER_RUN_KEY =
            "max_allowed_requests_per_run"
        private const val MAX_ALLOWED_RETRY_ATTEMPTS = 3
        /**
         * Upper bound on errors fetched per request. It is also the threshold that decides whether
         * another batch is tried.
         */
        private const val maxBatchSize = 10

        private val defaultRequestWindow: Int = 10
        /**
         * 60000 ms.
         */
        private val defaultSendDuration: Long = TimeUnit.MINUTES.toMillis(1)
        /**
         * 60 s divided by the 10 s window gives 6 requests per run.
         */
        private val defaultMaxRequests: Int = run {
            val requestWindow = defaultRequestWindow.toDuration(DurationUnit.SECONDS)
            (defaultSendDuration.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds / requestWindow.inWholeSeconds).toInt()
        }

        /**
         * Exceptions from building or enqueuing are logged and swallowed, so callers never see a
         * scheduling failure.
         */
        fun schedule(context: Context) {
            try {
                val input = Data.Builder()
                    .putInt(REQUEST_WINDOW_KEY, defaultRequestWindow)
                    .build()

                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                // The work starts after 1 s. Each Result.retry is delayed by exponential backoff
                // starting at 30 s.
                val request =
                    OneTimeWorkRequest.Builder(ErrorUploadWorker::class.java)
                        .setInputData(input)
                        .setConstraints(constraints)
                        .setInitialDelay(1, TimeUnit.SECONDS)
                        .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            30,
                            TimeUnit.SECONDS,
                        )
                        .build()

                // APPEND_OR_REPLACE queues this request behind any pending upload instead of
                // replacing it, and starts a new chain when the previous upload failed.
                WorkManager
                    .getInstance(context)
                    .enqueueUniqueWork(
                        "ERROR_UPLOAD_WORKER",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        request,
                    )
                SLog.d("[errors] Error upload work scheduled")
            } catch (e: Exception) {
                SLog.e("[errors] Failed to schedule error upload work", e)
            }
        }
    }
}
