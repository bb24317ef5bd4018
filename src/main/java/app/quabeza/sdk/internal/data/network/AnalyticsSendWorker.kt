/*
 * Uploads stored analytics events in batches from a periodic WorkManager job and limits how long
 * each run can send. createSendRequest schedules the worker every 15 minutes on a connected
 * network and sets the per-request window in its input data. doWork reads its limits from input
 * data, gets the API, repository and config from Deps on first use, then loops: it loads a batch
 * from Analytics, maps it to DTOs with getAppVersionName and posts it. A batch is handed to
 * Analytics.onAnalyticsSent only after a successful response. Failures return retry until three
 * attempts have run.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.internal.crashreporter.NonFatalError
import app.quabeza.sdk.internal.crashreporter.NonFatalHandler
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.toDto
import app.quabeza.sdk.internal.domain.QuabezaRepo
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.http.isSuccess
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import android.content.pm.PackageManager

internal class AnalyticsSendWorker(
    private val appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    companion object {
        /**
         * The maximum duration of time that the analytics send worker is allowed to send
         * requests for, in a periodic interval.
         */
        private val maxSendDurationMillis = TimeUnit.MINUTES.toMillis(1)

        /**
         * Derived from the one-minute budget: 60,000 ms is 60 s, and 60 divided by 10 gives 6
         * requests per run unless input data overrides it.
         */
        private val defaultRequestsPerRun = maxSendDurationMillis.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds.div(10).toInt()

        private fun createCsdkApi(): CsdkApi {
            return Deps.csdkApi
        }

        private fun createRepo(): QuabezaRepo {
            return Deps.quabezaRepo
        }

        private fun createConfig(): SdkConfig {
            return Deps.sdkConfig
        }

        /**
         * Only the 10-second request window goes into input data, so doWork uses its defaults for
         * send duration and request cap. The first run waits one minute, and failed runs back off
         * exponentially from 30 seconds.
         */
        fun createSendRequest(): PeriodicWorkRequest {
            val builder = Data.Builder().putInt(
                "request_window", 10 // default window is 10 seconds per request
            )

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            return PeriodicWorkRequestBuilder<AnalyticsSendWorker>(15L, TimeUnit.MINUTES)
                .setInputData(builder.build())
                .setInitialDelay(1, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
                .build()
        }
    }

    private val csdkApiLazy = lazy { createCsdkApi() }
    private val configLazy = lazy { createConfig() }
    private val repoLazy = lazy { createRepo() }

    private val csdkApi: CsdkApi
        get() = csdkApiLazy.value

    private val repo: QuabezaRepo
        get() = repoLazy.value

    private val config: SdkConfig
        get() = configLazy.value

    /**
     * Fields, so the time and request limits accumulate across all batches of one doWork call.
     */
    private var startedAtMillis: Long? = null
    private var requestCount: Int = 0

    override suspend fun doWork(): Result {
        if (startedAtMillis == null) {
            startedAtMillis = System.currentTimeMillis()
        }
        val requestWindowSeconds = inputData.getInt("request_window", 10)
        val maxSendDurationMillis = inputData.getLong("max_send_duration", maxSendDurationMillis)
        val maxAllowedRequestsPerRun = inputData.getInt("max_allowed_requests_per_run",
            defaultRequestsPerRun
        )
        // runAttemptCount counts earlier attempts of this work, so once three have run it reports
        // a non-fatal error and fails instead of retrying again.
        if (runAttemptCount >= 3) {
            SLog.w("[analytics] Error while sending analytics events. Max retry attempts [3] reached. Stopping.")
            NonFatalHandler.instance.log(NonFatalError.Data.MaxRetryAttemptsReached, customData = mapOf(
                "retried_feature" to "analytics_send"
            ))
            return Result.failure()
        }

        val packageName = applicationContext.packageName
        // Initialized before config is read, so the campaign key and installation id can be looked
        // up.
        repo.ensureInitialized()

        val campaignId = config.campaignKey
        val userId = config.installationId

        // With no campaign or installation id, events cannot be attributed, so the run fails
        // instead of retrying.
        if (campaignId.isNullOrEmpty() || userId.isEmpty()) {
            SLog.w("[analytics] Missing campaignID or userId. stopping.")
            return Result.failure()
        }

        var totalSentInRun = 0
        while (true) {
            val batch = Analytics.loadEvents(80)
            if (batch.isEmpty()) {
                break
            }

            SLog.d("[analytics] Sending analytics events batch [${batch.size}]")


            // Each request is padded out to requestWindowSeconds. For example, a 2,300 ms request
            // truncates to 2 s and waits 8 s, while a 12 s request coerces to 0 and continues at
            // once.
            val startRequestMillis = System.currentTimeMillis()
            val response = try {
                val eventDtos = batch.map {
                    it.toDto(
                        campaignId = campaignId,
                        source = packageName,
                        userId = userId,
                        appVersion = appContext.getAppVersionName()
                    )
                }

                csdkApi.sendAnalyticsEvents(AnalyticsEventsDto(eventDtos))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SLog.e("[analytics] Error while sending analytics events batch. Retrying", e)
                return Result.retry()
            }
            val requestTimeMillis = System.currentTimeMillis() - startRequestMillis
            val requestTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(requestTimeMillis)
            val delaySeconds = (requestWindowSeconds - requestTimeSeconds).coerceAtLeast(0L)
            SLog.i("[analytics] Analytics request took [$requestTimeMillis] millis. Throttling [$delaySeconds] seconds until next request")
            delay(delaySeconds.toDuration(DurationUnit.SECONDS))

            // The throttle delay runs before this check, so a non-success status still waits out
            // the window before returning retry.
            if (!response.isSuccess()) {
                SLog.e("[analytics] Error while sending analytics events: $response. Retrying")
                return Result.retry()
            }
            // The batch is counted and passed to onAnalyticsSent only after a success status, so a
            // retried run sends the same events again.
            requestCount++

            Analytics.onAnalyticsSent(batch)

            // A batch shorter than 80 means the queue is drained, and the loop ends with success.
            val sentCount = batch.size
            totalSentInRun += sentCount
            SLog.i("[analytics] Successfully sent batch of $sentCount events")

            // This means that we have caught up and can stop sending for this run
            if (sentCount < 80) {
                break
            }

            val currentTimeMillis = System.currentTimeMillis()
            // Elapsed time is measured from the first doWork start. With the defaults, the run
            // stops after one minute or six requests, whichever comes first.
            val workerRunTimeMillis = currentTimeMillis - (startedAtMillis ?: 0)
            val workerRunTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(workerRunTimeMillis)
            if (workerRunTimeMillis >= maxSendDurationMillis) {
                SLog.i("[analytics] Stopping analytics send worker after $workerRunTimeSeconds seconds")
                return Result.success()
            }
            SLog.i("[analytics] Analytics send worker running for $workerRunTimeSeconds seconds")
            if (requestCount >= maxAllowedRequestsPerRun) {
                SLog.i("[analytics] Stopping analytics send worker after [$requestCount] requests")
                return Result.success()
            }
        }

        SLog.d("[analytics] Successfully sent all $totalSentInRun analytics events")
        return Result.success()
    }
}

/**
 * Returns the installed package's versionName, or "unknown" when it is null or the lookup throws
 * NameNotFoundException.
 */
fun Context.getAppVersionName(): String {
    return try {
        packageManager.getPackageInfo(packageName, 0).versionName ?: "unknown"
    } catch (_: PackageManager.NameNotFoundException) {
        "unknown"
    }
}
