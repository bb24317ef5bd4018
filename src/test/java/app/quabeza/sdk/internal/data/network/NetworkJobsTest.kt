/*
 * Runs the SDK's WorkManager jobs against a local StubServer. The base URL points at the stub
 * through the quabeza.base_url system property, and WorkManager is replaced by a test instance on
 * a SynchronousExecutor. The SDK is then started through QuabezaInitializer, with preferences
 * cleared and earlier work cancelled and pruned. Workers are mostly run directly with
 * TestListenableWorkerBuilder, so each test checks a worker's Result and the requests the server
 * recorded, not the scheduling. The tests cover the unique work policies of initialize and
 * refreshData, the credential headers, the country override, the retry-then-failure path on a 403,
 * and product search.
 */
package app.quabeza.sdk.internal.data.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.TestSupport.enableAccessibilityService
import app.quabeza.sdk.TestSupport.waitFor
import app.quabeza.sdk.external.CustomLogger
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.QuabezaInitializer
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.ui.ProductInfo
import app.quabeza.stub.StubServer
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // The stub starts first so its baseUrl is known for the property set next.
        server = StubServer().start()
        // Set before the SDK is started below, and cleared in tearDown.
        System.setProperty("quabeza.base_url", server.baseUrl)
        // The test WorkManager must exist before the initializer runs. SynchronousExecutor runs
        // the work on the thread that enqueues it.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        QuabezaInitializer().create(app)
        // commit, unlike apply, finishes the clear before the test body starts.
        Deps.sharedPrefs.edit().clear().commit()
        // Cancelling and then pruning removes earlier work records, so workId sees only work from
        // this test. Each .result.get() waits for its operation.
        Deps.workManager!!.run { cancelAllWork().result.get(); pruneWork().result.get() }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("quabeza.base_url")
    }

    @Test
    fun `initialize enqueues the config sync (KEEP) and the data sync, refreshData replaces the latter`() {
        enableAccessibilityService(app)
        QuabezaCSDK.initialize("test-client", "test-token")
        // Both unique works are enqueued asynchronously, so the test waits until each has an
        // unfinished entry.
        waitFor { workId("client-config-sync-worker") != null && workId("data-sync-worker") != null }
        val configWork = workId("client-config-sync-worker")
        val dataWork = workId("data-sync-worker")

        // The config sync uses KEEP, so the existing work keeps its id, as asserted below.
        runBlocking { QuabezaCSDK.scheduleClientConfigurationSync() }
        QuabezaCSDK.refreshData()
        // refreshData replaces the data sync, so the test waits for an unfinished entry with a new
        // id.
        waitFor { workId("data-sync-worker") != dataWork }

        assertEquals(configWork, workId("client-config-sync-worker"))
        assertNotEquals(dataWork, workId("data-sync-worker"))
    }

    @Test
    fun `client config worker fetches the config with the credentials and sets the campaign`() {
        setCredentials("test-client", "test-token")

        assertEquals(ListenableWorker.Result.success(), runWorker<QuabezaClientConfigWorker>())

        val request = server.requests.single { it.path == "/client/configuration" }
        assertEquals("GET", request.method)
        // The token is sent in both the client-token and the auth-token headers.
        assertEquals(listOf("test-client", "test-token", "test-token"),
            listOf("client-id", "client-token", "auth-token").map { request.headers[it] })
        assertEquals("camp-main", QuabezaCSDK.campaignId)
        // Per the stub's config, the marketing key switches the campaign id to the partner
        // campaign.
        QuabezaCSDK.onExternalMarketingCampaignKeyReceived("spring-promo")
        assertEquals("camp-partner", QuabezaCSDK.campaignId)
    }

    @Test
    fun `data sync fetches the config, then the demands worker stores the demands of the override country`() {
        setCredentials("test-client", "test-token")
        // Set before the sync so that the demand request asks for DE instead of any detected
        // country.
        QuabezaCSDK.countryCodeOverride = "DE"

        assertEquals(ListenableWorker.Result.success(), runWorker<QuabezaDataSyncWorker>())
        // The data sync enqueues the demands worker tagged with its class name. Running that
        // worker directly then does the fetch.
        assertTrue(Deps.workManager!!
            .getWorkInfosByTag(QuabezaDemandsSyncWorker::class.java.name).get().isNotEmpty())
        assertEquals(ListenableWorker.Result.success(), runWorker<QuabezaDemandsSyncWorker>())

        // The query must be exactly country_codes=DE.
        assertEquals("country_codes=DE", server.requests.single { it.path == "/api/v1/demand/camp-main" }.query)
        val stored = runBlocking { Deps.quabezaRepo.demandDao.getActiveForDomain("megastore.example") }
        assertEquals(listOf("https://bttn.io/r?c=camp-main&to=megastore.example"), stored.map { it.demandEntity.redirectUrl })
    }

    @Test
    fun `wrong credentials fail the config worker and end the data sync with E403 after its retries`() {
        // Loggers may be called from worker threads, so a thread-safe list collects the lines.
        val lines = java.util.concurrent.CopyOnWriteArrayList<String>()
        QuabezaCSDK.addCustomLogger(object : CustomLogger {
            override fun d(message: String) { lines += message }
            override fun i(message: String) {}
            override fun w(message: String, throwable: Throwable?) { lines += message }
            override fun e(message: String, throwable: Throwable?) { lines += message }
        })
        setCredentials("test-client", "wrong-token")

        val error = assertThrows(ExecutionException::class.java) {
            // Calls startWork directly, so the worker's exception arrives wrapped in the future's
            // ExecutionException.
            TestListenableWorkerBuilder<QuabezaClientConfigWorker>(app).build().startWork().get()
        }
        assertTrue(error.cause is CsdkApiImplementation.UnhandledResponseException)
        // The data sync answers retry on the first attempt and failure by run attempt 5.
        assertEquals(ListenableWorker.Result.retry(), runWorker<QuabezaDataSyncWorker>())
        assertEquals(ListenableWorker.Result.failure(), runWorker<QuabezaDataSyncWorker>(attempt = 5))

        // The E403 report is logged asynchronously, so the test polls the collected lines for it.
        waitFor { lines.any { it.contains("code - E403") } }
        // lines.toString() is the failure message, so a failing run prints every logged line.
        assertTrue(lines.toString(), lines.any { it.contains("client/configuration returned 403") })
    }

    @Test
    fun `searchProducts returns the server's alternatives for the page's product`() {
        setCredentials("test-client", "test-token")
        val page = PageInfoResult(
            pageType = "product",
            productInfo = ProductInfo(name = "Acme X1 Wireless Headphones", brand = "Acme", category = "Headphones"),
            url = "https://www.shop.example/p/acme-x1-wireless-headphones",
        )

        // The !! fails the test if searchProducts returns null.
        val search = runBlocking { Deps.products.searchProducts(page) }!!

        assertEquals(listOf("acme-x2", "sonic-buds", "acme-s1"), search.products.map { it.id })
        val first = search.products.first()
        assertEquals("Acme X2 Noise Cancelling Headphones", first.productName)
        assertEquals("189.99 USD", "${first.price?.amount} ${first.price?.currency}")
        assertEquals("https://megastore.example", first.domainUrl)
    }

    /**
     * reified gives the builder the worker class. attempt sets the run attempt count the worker
     * sees.
     */
    private inline fun <reified W : ListenableWorker> runWorker(attempt: Int = 0): ListenableWorker.Result =
        TestListenableWorkerBuilder<W>(app).setRunAttemptCount(attempt).build().startWork().get()

    private fun setCredentials(clientId: String, token: String) {
        Deps.sdkConfig.setClientId(clientId)
        Deps.sdkConfig.setAuthToken(token)
    }

    /**
     * Returns the id of the one unfinished work under the unique name. singleOrNull gives null
     * both when none and when several are unfinished.
     */
    private fun workId(name: String) = Deps.workManager!!.getWorkInfosForUniqueWork(name).get()
        .singleOrNull { !it.state.isFinished }?.id
}
