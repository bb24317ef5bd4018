/*
 * Refreshes the client configuration from a periodic WorkManager job. createClientConfigRequest
 * builds a network-constrained request whose interval is 12 hours plus a caller-supplied delay,
 * and doWork calls ClientConfigRepo.fetchConfig.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class QuabezaClientConfigWorker(appContext: Context, workerParams: WorkerParameters): CoroutineWorker(appContext, workerParams) {

    companion object {
        fun createClientConfigRequest(refreshDelayMillis: Long): PeriodicWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // 12 hours is 43,200,000 ms, and refreshDelayMillis is added to it.
            val baseIntervalMillis = 12L.toDuration(DurationUnit.HOURS).inWholeMilliseconds
            // For example, a refreshDelayMillis of 90,000 gives 43,290,000 ms, which
            // inWholeMinutes truncates to 721 minutes.
            val totalDelay = baseIntervalMillis + refreshDelayMillis
            return PeriodicWorkRequestBuilder<QuabezaClientConfigWorker>(
                totalDelay.toDuration(DurationUnit.MILLISECONDS).inWholeMinutes, TimeUnit.MINUTES
            ).setConstraints(constraints).build()
        }
    }

    override suspend fun doWork(): Result {
        // Success is returned whenever fetchConfig returns normally, so this worker's result never
        // asks for a retry.
        ClientConfigRepo.fetchConfig()
        return Result.success()
    }
}
