/*
 * Runs a periodic background job that refreshes the client config and, when that succeeds, queues
 * a one-time demands sync, so demands are fetched only after a fresh config. Any throwable from
 * the config fetch becomes a retry or, once the attempt limit is hit, a logged non-fatal failure.
 * createPeriodicRequest builds the request that schedules the job and requires a network
 * connection.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.crashreporter.NonFatalError
import app.quabeza.sdk.internal.crashreporter.NonFatalHandler
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.TimeUnit

internal class QuabezaDataSyncWorker(appContext: Context, workerParams: WorkerParameters) :
  CoroutineWorker(appContext, workerParams) {

  override suspend fun doWork(): Result {
    try {
      ClientConfigRepo.fetchConfig()
    } catch (t: Throwable) {
      SLog.e("Something went wrong with data-sync-worker", t)
      // runAttemptCount starts at 0, so the job is retried until it reaches
      // WorkerConstants.retryCount, then it is logged once and given up.
      if (runAttemptCount >= WorkerConstants.retryCount) {
        NonFatalHandler.instance.log(
          NonFatalError.Data.MaxRetryAttemptsReached,
          customData = mapOf(
            "retried_feature" to "data_sync",
          ),
        )
        return Result.failure()
      }
      return Result.retry()
    }
    // Once the config is in, the demands sync runs as a follow-up job
    val demandsSyncRequest = QuabezaDemandsSyncWorker.createDemandsSyncRequest()

    // If Deps.workManager is null, the demands job is skipped and the run still counts as a
    // success. Each success enqueues a new one-time request.
    Deps.workManager?.enqueue(demandsSyncRequest)

    return Result.success()
  }

  companion object {
    fun createPeriodicRequest(repeatIntervalHours: Long): PeriodicWorkRequest {
      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

      // Retries wait 30 s and then double each time (30 s, 60 s, 120 s and so on). A run starts
      // only while a network is connected.
      return PeriodicWorkRequest.Builder(
        QuabezaDataSyncWorker::class.java,
        repeatIntervalHours,
        TimeUnit.HOURS,
      )
        .setConstraints(constraints)
        .setBackoffCriteria(
          BackoffPolicy.EXPONENTIAL,
          30L,
          TimeUnit.SECONDS,
        )
        .build()
    }
  }
}
