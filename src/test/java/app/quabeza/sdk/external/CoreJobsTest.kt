/*
 * Robolectric tests of the SDK's public entry points against a freshly initialised process. They
 * cover start-up wiring, initialize, campaign and country overrides on requests, accessibility
 * state, and delivery of events and log lines. startProcess runs before each test: it installs a
 * synchronous test WorkManager and then calls QuabezaInitializer.create directly. The network test
 * also starts a StubServer and points the quabeza.base_url property at it. The SDK keeps state in
 * objects and shared preferences that can outlive a test, so that test undoes its property,
 * campaign key and server in a finally block.
 */
package app.quabeza.sdk.external

import android.app.Activity
import android.app.Application
import android.provider.Settings
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.TestSupport.enableAccessibilityService
import app.quabeza.sdk.TestSupport.waitFor
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.QuabezaInitializer
import app.quabeza.sdk.internal.analytics.PermissionState
import app.quabeza.sdk.internal.crashreporter.QuabezaCrashHandler
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import app.quabeza.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun startProcess() {
        // SynchronousExecutor runs enqueued work on the calling thread, so workInfos can read
        // scheduled work without waiting on a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // What the SDK's InitializationProvider does at process start (AppInitializer runs it once per process).
        QuabezaInitializer().create(app)
    }

    @Test
    fun `the manifest's start-up provider sets up Deps, QuabezaCSDK and the crash handler`() {
        // Setting up the provider makes AppInitializer read the manifest, which is what marks
        // QuabezaInitializer as eagerly initialized.
        Robolectric.setupContentProvider(InitializationProvider::class.java)

        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(QuabezaInitializer::class.java))
        assertEquals(app.packageName, Deps.context.packageName)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is QuabezaCrashHandler)
        // With no accessibility service enabled, ACCESSIBILITY is the only unmet requirement.
        assertEquals(listOf(SdkRequirement.ACCESSIBILITY), QuabezaCSDK.unmetRequirements())
    }

    @Test
    fun `initialize stores the credentials and language and schedules the client config sync`() {
        QuabezaCSDK.initialize("client-1", "token-1", QuabezaCSDK.ConfigurationOptions(language = "de"))

        // The sync is scheduled as unique work, so the test polls WorkManager by that unique name
        // until the work appears.
        waitFor { workInfos("client-config-sync-worker").isNotEmpty() }
        val config = QuabezaCSDK.sdkConfig
        assertEquals("client-1", config.clientId)
        assertEquals("token-1", config.authToken)
        assertEquals("de", config.languageKey)
        assertTrue(config.installationId.isNotEmpty())
        // Without the accessibility service the data sync waits for the onboarding to finish.
        assertTrue(workInfos("data-sync-worker").isEmpty())
    }

    @Test
    fun `the override's campaign and the country go out with later requests`() {
        val server = StubServer().start()
        try {
            System.setProperty("quabeza.base_url", server.baseUrl)
            QuabezaCSDK.sdkConfig.setClientId("test-client")
            QuabezaCSDK.sdkConfig.setAuthToken("test-token")
            // fetchConfig is a suspend call, so runBlocking waits until the stub's config response
            // has set the campaign to camp-main.
            runBlocking { ClientConfigRepo.fetchConfig() }
            assertEquals("camp-main", QuabezaCSDK.campaignId)

            // A non-empty key switches the campaign. The empty key sent next leaves camp-partner
            // in place, as the assertion below shows.
            QuabezaCSDK.onExternalMarketingCampaignKeyReceived("Spring-Promo")
            QuabezaCSDK.onExternalMarketingCampaignKeyReceived("")
            QuabezaCSDK.countryCodeOverride = "DE"
            assertEquals("camp-partner", QuabezaCSDK.campaignId)
            runBlocking { QuabezaCSDK.quabezaRepo.fetchDemands() }

            // The newest demand request must use the overridden campaign in its path and carry DE
            // in its query.
            val request = server.requests.last { it.path.startsWith("/api/v1/demand/") }
            assertEquals("/api/v1/demand/camp-partner", request.path)
            assertTrue(request.query.orEmpty(), request.query.orEmpty().contains("DE"))
            // Setting the country to an empty string reads back as null.
            QuabezaCSDK.countryCodeOverride = ""
            assertNull(QuabezaCSDK.countryCodeOverride)
        } finally {
            server.stop()
            System.clearProperty("quabeza.base_url")
            // commit writes synchronously, so the campaign key is gone before the next test
            // starts.
            Deps.sharedPrefs.edit().remove("external_marketing_campaign_key").commit()
        }
    }

    @Test
    fun `accessibility state follows the system's enabled services, settings record the request`() {
        assertFalse(QuabezaCSDK.isAccessibilityServiceEnabled())
        assertEquals(listOf(SdkRequirement.ACCESSIBILITY), QuabezaCSDK.unmetRequirements())

        // A service registered under another package does not count; only one under
        // app.packageName does.
        enableAccessibilityService(app, "com.other.app")
        assertFalse(QuabezaCSDK.isAccessibilityServiceEnabled())
        enableAccessibilityService(app, app.packageName)
        assertTrue(QuabezaCSDK.isAccessibilityServiceEnabled())
        assertEquals(emptyList<SdkRequirement>(), QuabezaCSDK.unmetRequirements())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        QuabezaCSDK.goToToAccessibilitySettings(activity)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // -1 is the default returned when permission_state was never written, so the assertion
        // fails if opening the settings did not record REQUESTED.
        assertEquals(PermissionState.REQUESTED.value, Deps.sharedPrefs.getInt("permission_state", -1))
    }

    @Test
    fun `events reach the registered listener and SDK log lines the custom logger`() {
        val lines = mutableListOf<String>()
        val events = mutableListOf<QuabezaEvent>()
        QuabezaCSDK.addCustomLogger(object : CustomLogger {
            override fun d(message: String) { lines += "D $message" }
            override fun i(message: String) { lines += "I $message" }
            override fun w(message: String, throwable: Throwable?) { lines += "W $message" }
            override fun e(message: String, throwable: Throwable?) { lines += "E $message" }
        })
        QuabezaCSDK.registerEventListener(object : QuabezaEventListener {
            override fun onQuabezaEvent(event: QuabezaEvent) { events += event }
        })

        QuabezaCSDK.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)

        assertEquals(listOf(QuabezaEvent.ONBOARDING_ABANDONED), events)
        // The SDK's log line reaches the custom logger through SLog. The D prefix is added by this
        // test's logger, not by the SDK.
        assertTrue(lines.toString(), "D Sending Acme event: ONBOARDING_ABANDONED" in lines)
    }

    @Test
    fun `base domain of a scheme-less host that starts with http`() {
        // The scheme-less host keeps its leading http, and the upper-case scheme and the www
        // prefix are both stripped.
        assertEquals("httpbin.org", getBaseDomain("httpbin.org/get"))
        assertEquals("httpbin.org", getBaseDomain("HTTPS://www.httpbin.org/get"))
    }

    /**
     * get blocks on the ListenableFuture, and the !! fails the test if Deps has no WorkManager.
     */
    private fun workInfos(name: String) = Deps.workManager!!.getWorkInfosForUniqueWork(name).get()
}
