package app.quabeza.sdk.internal.crashreporter

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.model.ISO8601TimestampFormatter
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.http.isSuccess
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException

/**
 * Uploads the crashes that CrashStorage saved as files, through the errors endpoint, and deletes
 * each file once its batch was accepted.
 */
internal class CrashUploadWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        if (runAttemptCount >= MAX_ALLOWED_RETRY_ATTEMPTS) {
            SLog.e("[crashes] Max retry attempts [$MAX_ALLOWED_RETRY_ATTEMPTS] reached. Stopping.")
            return Result.failure()
        }

        val config = Deps.sdkConfig
        if (!config.hasCredentials()) {
            SLog.w("[crashes] SDK not configured, skipping crash upload")
            return Result.success()
        }

        // The config's disable_fatals_reporting turns crash reports off. The files stay until the
        // limit in CrashStorage trims them.
        if (!config.isErrorReportingEnabled) {
            SLog.w("[crashes] Fatal error reporting is disabled, skipping crash upload")
            return Result.success()
        }

        val crashes = CrashStorage.loadPendingCrashes(applicationContext)
        for (batch in crashes.chunked(MAX_BATCH_SIZE)) {
            SLog.i("[crashes] Sending crash batch [${batch.size}]")
            val response = try {
                Deps.csdkApi.uploadErrors(ErrorsUploadDto(batch.map { it.toErrorEvent(config) }))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SLog.e("[crashes] Error while uploading crash batch. Retrying", e)
                return Result.retry()
            }
            if (!response.isSuccess()) {
                SLog.e("[crashes] Error while uploading crashes: $response. Retrying")
                return Result.retry()
            }
            batch.forEach { CrashStorage.deleteCrash(applicationContext, it.crashId) }
        }

        SLog.i("[crashes] Successfully sent ${crashes.size} crash(es)")
        return Result.success()
    }

    /**
     * The crash as an error event: the exception class is its type and its message the message;
     * the crash's thread and session go into the context.
     */
    private fun CrashDataDto.toErrorEvent(config: SdkConfig) = ErrorEventDto(
        id = crashId,
        installationId = deviceId,
        type = exceptionType,
        severity = "fatal",
        message = exceptionMessage,
        stackTrace = stackTrace,
        userTimestamp = ISO8601TimestampFormatter.formatter
            .format(OffsetDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault())),
        source = config.appPackageName,
        sdkVersion = sdkVersion,
        appVersion = appVersion,
        environment = ErrorDataCollector.environment(),
        deviceInfo = deviceInfo,
        context = ErrorDataCollector.collectErrorContext(emptyMap(), threadName).copy(sessionId = sessionId),
    )

    companion object {
        private const val MAX_ALLOWED_RETRY_ATTEMPTS = 3
        private const val MAX_BATCH_SIZE = 10

        fun schedule(context: Context) {
            try {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val request =
                    OneTimeWorkRequest.Builder(CrashUploadWorker::class.java)
                        .setConstraints(constraints)
                        .setInitialDelay(1, TimeUnit.SECONDS)
                        .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            30,
                            TimeUnit.SECONDS,
                        )
                        .build()

                // KEEP: a pending run uploads every crash file there is when it starts.
                WorkManager
                    .getInstance(context)
                    .enqueueUniqueWork(
                        "CRASH_UPLOAD_WORKER",
                        ExistingWorkPolicy.KEEP,
                        request,
                    )
                SLog.d("[crashes] Crash upload work scheduled")
            } catch (e: Exception) {
                SLog.e("[crashes] Failed to schedule crash upload work", e)
            }
        }
    }
}
