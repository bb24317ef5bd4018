/*
 * Tests QuabezaRepo against a StubServer. Each repo is built by hand on the process-wide
 * Deps.sdkConfig, or on a fresh SdkConfig, with a real CsdkApi over a file cache. setUp points the
 * HTTP layer at the stub through the quabeza.base_url property. It also gives the shared config a
 * known campaign and a US country override, which the demand request uses. The tests check that a
 * saved DynamicConfig loads into a new SdkConfig, that demands are stored for the campaign and
 * country, and that the schedule is kept only once demands exist. They also check the test-savings
 * coupons and that coupons are cached by brand domain.
 */
package app.quabeza.sdk.internal.domain

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.local.AnalyticsConfig
import app.quabeza.sdk.internal.data.local.ApiConfig
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.ErrorsConfig
import app.quabeza.sdk.internal.data.local.FeatureConfig
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.CsdkApiImplementation
import app.quabeza.sdk.internal.data.network.FileCacheStorageProvider
import app.quabeza.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuabezaRepoTest {

    private lateinit var app: Application
    private lateinit var server: StubServer

    /**
     * Only the campaign and the refresh period vary; every other field is fixed. That lets the
     * first test map each field to an SdkConfig getter: 3_600_000 ms is one hour and 1_800_000 ms
     * is 30 minutes.
     */
    private fun config(campaign: String, periodMillis: Long = 3_600_000L) = DynamicConfig(
        campaignId = campaign,
        dataRefreshPeriodMillis = periodMillis,
        dataRefreshDelayMillis = 60_000L,
        configRefreshDelayMillis = 1_800_000L,
        analyticsUrlPath = "api/v1/analytics/event",
        overrides = emptyMap(),
        apiConfig = ApiConfig(false),
        analyticsConfig = AnalyticsConfig(listOf("monetization")),
        privacyPolicyUrl = "https://partner.example/privacy",
        commerceExcludedDomains = listOf("bank\\.example"),
        errorsConfig = ErrorsConfig(60_000L, false, emptyList()),
        featureConfig = FeatureConfig(true),
    )

    /** A repo on the SDK's shared SdkConfig (read by the HTTP layer) with a client for this server. */
    private fun newRepo(sdkConfig: SdkConfig = Deps.sdkConfig) = QuabezaRepo(
        app, sdkConfig, CsdkApi(CsdkApiImplementation(FileCacheStorageProvider(app))), Deps.sharedPrefs
    )

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // Set by hand, since this test does not run the SDK initializer.
        Deps.context = app
        server = StubServer().start()
        System.setProperty("quabeza.base_url", server.baseUrl)
        Deps.sdkConfig.setDynamicConfig(config("camp-main"))
        Deps.sdkConfig.setCountryCodeOverride("US")
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("quabeza.base_url")
    }

    @Test
    fun savedConfigIsLoadedBackByANewRepo() = runBlocking {
        val first = newRepo()
        // The config is saved twice, so the later save has to win.
        first.saveConfig(config("camp-old"))
        first.saveConfig(config("camp-partner", periodMillis = 7_200_000L))

        val freshConfig = SdkConfig(app)
        // Before ensureInitialized, a fresh SdkConfig reports 43_200_000 ms, which is 12 hours. So
        // the 7_200_000 asserted after it can only come from the saved config.
        assertEquals(43_200_000L, freshConfig.syncInterval)
        newRepo(freshConfig).ensureInitialized()

        assertEquals("camp-partner", freshConfig.campaignKey)
        // dataRefreshPeriodMillis maps to syncInterval, configRefreshDelayMillis to cacheDuration,
        // dataRefreshDelayMillis to retryInterval, and the first ErrorsConfig value to
        // nonFatalCooldownMillis.
        assertEquals(7_200_000L, freshConfig.syncInterval)
        assertEquals(1_800_000L, freshConfig.cacheDuration)
        assertEquals(60_000L, freshConfig.retryInterval)
        assertEquals("https://partner.example/privacy", freshConfig.privacyPolicyUrl)
        assertEquals(listOf("monetization"), freshConfig.disabledAnalyticsCategories)
        assertEquals(60_000L, freshConfig.nonFatalCooldownMillis)
        assertTrue(freshConfig.isFeatureEnabled)
        // The pattern bank\.example from commerceExcludedDomains also excludes the www subdomain
        // once the config is loaded.
        assertTrue(DomainIgnoreFilter.isExcluded("https://www.bank.example/login"))
    }

    @Test
    fun fetchDemandsStoresTheCampaignsDemandsForTheCountry() = runBlocking {
        val repo = newRepo()
        repo.fetchDemands()

        // The request path ends with the campaign, and its query carries the US override from
        // setUp.
        assertTrue(server.requests.any { it.path.endsWith("demand/camp-main") && "${it.query}".contains("US") })
        assertEquals(listOf("https://click.linksynergy.com/r?c=camp-main&to=shop.example"),
            repo.demandDao.getActiveForDomain("shop.example").map { it.demandEntity.redirectUrl })
        // Which domains are active depends on the stub server's demand data for US.
        assertTrue(repo.demandDao.hasActiveDemand("gadgets.example"))
        assertFalse(repo.demandDao.hasActiveDemand("megastore.example"))
    }

    @Test
    fun shouldKeepScheduleOnceDemandsAreStored() = runBlocking {
        val repo = newRepo()
        // Nothing is stored yet, so the schedule is not kept.
        assertFalse(repo.shouldKeepSchedule())
        insertDemands(repo, listOf(DemandEntity("shop.example", "https://r.example/shop", "US")))
        assertTrue(repo.shouldKeepSchedule())
    }

    @Test
    fun testSavingsGiveTheThreeDemoCoupons() = runBlocking {
        // configureTestSavings acts on the SDK's own repo, which then returns three demo coupons
        // for the demo domain.
        QuabezaCSDK.configureTestSavings()
        val coupons = QuabezaCSDK.quabezaRepo.fetchCoupons("https://www.demo.example/x")
        assertEquals(listOf("DEMO10", "DEMO15", "DEMO20"), coupons.map { it.code })
        assertTrue(coupons.all { it.brandDomain == "demo.example" })
    }

    @Test
    fun couponsOfAKnownDomainComeFromTheServerOnce() = runBlocking {
        val repo = newRepo()
        // A full URL with www, a path and a query resolves to the brand domain shop.example.
        val coupons = repo.fetchCoupons("https://www.shop.example/p/1?ref=x")
        assertTrue(coupons.map { it.code }.contains("SAVE10"))
        assertTrue(coupons.all { it.brandDomain == "shop.example" })

        // A second fetch by the bare domain returns the same list while the server count stays at
        // 1, so the first result was cached under the brand domain.
        assertEquals(coupons, repo.fetchCoupons("shop.example"))
        assertEquals(1, server.requests.count { it.path.contains("coupon/config/shop.example") })
        // An unknown domain yields an empty list.
        assertEquals(emptyList<Any>(), repo.fetchCoupons("https://unknown-brand.example/"))
    }
}
