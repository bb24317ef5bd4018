/*
 * Fetches demand data once through the repo as a one-time background job, which is queued after a
 * config sync succeeds. Failures are retried with exponential backoff until the attempt limit is
 * reached, then reported as a non-fatal error and abandoned.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.crashreporter.NonFatalError
import app.quabeza.sdk.internal.crashreporter.NonFatalHandler
import app.quabeza.sdk.internal.domain.QuabezaRepo
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.TimeUnit

internal class QuabezaDemandsSyncWorker(
  appContext: Context,
  workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
  /**
   * The repo is resolved on the first doWork call, inside its try block, so a failure to obtain it
   * goes through the same retry path as a failed fetch.
   */
  private val repo: QuabezaRepo by lazy { Deps.quabezaRepo }

  override suspend fun doWork(): Result {
    try {
      SLog.d("preparing to fetch demands data")
      syncDemands()
      SLog.d("demands fetched")

      return Result.success()
    } catch (t: Throwable) {
      SLog.e("Something went wrong with demands-sync-worker", t)
      // Up to WorkerConstants.retryCount retries are allowed. The final failure is logged as a
      // non-fatal error so exhausted retries show up.
      if (runAttemptCount >= WorkerConstants.retryCount) {
        NonFatalHandler.instance.log(
          NonFatalError.Data.MaxRetryAttemptsReached,
          customData = mapOf(
            "retried_feature" to "demands_sync",
          ),
        )
        return Result.failure()
      }
      return Result.retry()
    }
  }

  private suspend fun syncDemands() {
    repo.fetchDemands()
  }

  companion object {
    fun createDemandsSyncRequest(): OneTimeWorkRequest {
      // The job runs only while connected. A retry waits 30 s, and the wait doubles on each
      // further retry.
      val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
      return OneTimeWorkRequest.Builder(QuabezaDemandsSyncWorker::class.java)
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
