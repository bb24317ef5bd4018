/*
 * Checks the non-fatal error path. A 400 from the compare endpoint is saved as an E400 event in
 * Deps.errorStorage, along with a cooldown key in shared preferences. An ErrorUploadWorker run
 * posts pending events and deletes them. The first test follows the cooldown through storing,
 * suppression, upload and reset after a later success. The second shows three things: types listed
 * in the remote ErrorsConfig are not posted and do not hold back newer events, and a unique work
 * that failed for good does not block the next schedule. Both tests work on the SDK singletons
 * started by startSdk, so credentials, dynamic config and stored errors carry over between them
 * unless reset.
 */
package app.quabeza.sdk.internal.crashreporter

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import app.quabeza.sdk.TestSupport.posted
import app.quabeza.sdk.TestSupport.startSdk
import app.quabeza.sdk.TestSupport.waitFor
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.ErrorsConfig
import app.quabeza.sdk.internal.data.network.CsdkApiImplementation.BadRequestException
import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NonFatalErrorTest {

    /**
     * Reads up to 100 pending errors and keeps only type E400, so other events the SDK saves
     * during the test do not change the counts.
     */
    private fun storedE400() = runBlocking { Deps.errorStorage.getPendingErrors(100) }.filter { it.type == "E400" }

    // Neither url nor barcode: the server answers 400.
    private fun badCompare() = assertThrows(BadRequestException::class.java) {
        runBlocking { Deps.csdkApi.compareProducts(CompareProductRequestDto()) }
    }

    @Test
    fun badRequestIsStoredOncePerCooldownAndUploaded() {
        val (server, app) = startSdk()
        try {
            // Credentials and a generated installation id are stored first, so the uploaded event
            // carries the installation_id checked below.
            Deps.sdkConfig.setClientId("test-client")
            Deps.sdkConfig.setAuthToken("test-token")
            runBlocking { Deps.sdkConfig.generateInstallationId() }
            // The waits below treat the presence of this preference as an active cooldown for E400
            // on this endpoint.
            val cooldownKey = "E400_products/compare_millis"

            badCompare()
            // Storing happens off the calling thread, so the test polls until both the event and
            // the cooldown key exist.
            waitFor("the stored E400") { storedE400().size == 1 && Deps.sharedPrefs.contains(cooldownKey) }
            val error = storedE400().single()
            assertEquals("products/compare", error.context.customData?.get("endpoint"))
            // runBlocking runs the call on the test thread, so that thread's name is the one
            // recorded.
            assertEquals(Thread.currentThread().name, error.context.threadName)

            // A second 400 inside the cooldown is not stored.
            badCompare()
            // A fixed pause gives any asynchronous store time to happen before the test asserts
            // that none did.
            Thread.sleep(500)
            assertEquals(1, storedE400().size)

            // Storing the error also enqueued the unique upload work.
            assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("ERROR_UPLOAD_WORKER").get().isNotEmpty())
            // The worker is built and run directly, so the upload happens here instead of waiting
            // on the enqueued work.
            val uploader = TestListenableWorkerBuilder.from(app, ErrorUploadWorker::class.java)
                .setInputData(workDataOf("request_window" to 0)).build()
            assertEquals(ListenableWorker.Result.success(), runBlocking { uploader.doWork() })
            // single() over type E400 fails if the server received the E400 more than once.
            val sent = server.posted("/api/v1/errors", "errors").single { it["type"]!!.jsonPrimitive.content == "E400" }
            assertEquals(error.id, sent["id"]!!.jsonPrimitive.content)
            assertEquals("error", sent["severity"]!!.jsonPrimitive.content)
            assertEquals(app.packageName, sent["source"]!!.jsonPrimitive.content)
            assertEquals(Deps.sdkConfig.installationId, sent["installation_id"]!!.jsonPrimitive.content)
            assertEquals("products/compare", sent["context"]!!.jsonObject["endpoint"]!!.jsonPrimitive.content)
            // Uploaded events are deleted locally.
            assertTrue(storedE400().isEmpty())

            // A success on the same endpoint ends the cooldown, so the next 400 is stored again.
            runCatching { runBlocking { Deps.csdkApi.compareProducts(CompareProductRequestDto(url = "https://www.shop.example/p/1")) } }
            // The reset is also asynchronous, so the test polls until the key is gone.
            waitFor("the cooldown reset") { !Deps.sharedPrefs.contains(cooldownKey) }
            badCompare()
            waitFor("the next stored E400") { storedE400().size == 1 }
        } finally {
            server.stop()
        }
    }

    /**
     * Fails at once, which leaves the unique upload work in the FAILED state.
     */
    class FailingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork() = Result.failure()
    }

    @Test
    fun filteredErrorsAndAFailedRunDoNotStopLaterUploads() {
        val (server, app) = startSdk()
        try {
            Deps.sdkConfig.setClientId("test-client")
            Deps.sdkConfig.setAuthToken("test-token")
            // Deletes every pending error, up to 1000, so the counts below start from zero.
            runBlocking { Deps.errorStorage.deleteErrors(Deps.errorStorage.getPendingErrors(1000).map { it.id }) }
            // ErrorsConfig holds a zero cooldown and E403 as the filtered type that the ten events
            // below have, per the comment that follows.
            Deps.sdkConfig.setDynamicConfig(DynamicConfig("camp-main", 0, 0, 0, "", emptyMap(), null, null, "",
                emptyList(), ErrorsConfig(0, false, listOf("E403")), null))

            // The ten oldest errors are of a filtered type; the newer one still goes out.
            repeat(10) { Deps.errorStorage.saveError(ErrorDataCollector.createErrorEvent(NonFatalError.Data.MaxRetryAttemptsReached)) }
            // A short gap gives the newer event a later timestamp than the ten before it.
            Thread.sleep(5)
            val newer = ErrorDataCollector.createErrorEvent(NonFatalError.Data.DataValidation)
            Deps.errorStorage.saveError(newer)
            val uploader = TestListenableWorkerBuilder.from(app, ErrorUploadWorker::class.java)
                .setInputData(workDataOf("request_window" to 0)).build()
            assertEquals(ListenableWorker.Result.success(), runBlocking { uploader.doWork() })
            // The DataValidation event goes out with type E404 and its own id, even though ten
            // filtered events are older.
            assertEquals(newer.id, server.posted("/api/v1/errors", "errors").single { it["type"]!!.jsonPrimitive.content == "E404" }["id"]!!.jsonPrimitive.content)
            // The filtered events are removed from the pending store as well, not just skipped.
            assertTrue(runBlocking { Deps.errorStorage.getPendingErrors(100) }.isEmpty())

            // After an upload run that failed for good, the next scheduled upload still waits to run.
            val workManager = WorkManager.getInstance(app)
            // REPLACE puts the failing worker under the upload's unique name, and .result.get()
            // waits until it is enqueued.
            workManager.enqueueUniqueWork("ERROR_UPLOAD_WORKER", ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(FailingWorker::class.java)).result.get()
            waitFor("the failed run") { workManager.getWorkInfosForUniqueWork("ERROR_UPLOAD_WORKER").get().all { it.state == WorkInfo.State.FAILED } }
            ErrorUploadWorker.schedule(app)
            // The list holds only one ENQUEUED work, so the failed run neither stays in the chain
            // nor blocks the new one.
            assertEquals(listOf(WorkInfo.State.ENQUEUED), workManager.getWorkInfosForUniqueWork("ERROR_UPLOAD_WORKER").get().map { it.state })
        } finally {
            // Fetching the config from the server again replaces the DynamicConfig set above, for
            // any tests that follow.
            runBlocking { ClientConfigRepo.fetchConfig() }
            server.stop()
        }
    }
}
