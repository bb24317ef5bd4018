package app.quabeza.sdk.internal.domain

import android.content.Context
import android.content.SharedPreferences
import app.quabeza.sdk.internal.crashreporter.ApiResponseDataValidator
import app.quabeza.sdk.internal.crashreporter.Validation
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.local.DatabaseDestructiveMigrationListener
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.data.local.dao.ConfigDao
import app.quabeza.sdk.internal.data.local.dao.DemandDao
import app.quabeza.sdk.internal.data.local.dao.ProductInfoDao
import app.quabeza.sdk.internal.data.local.model.toConfigEntity
import app.quabeza.sdk.internal.data.local.model.toCoupon
import app.quabeza.sdk.internal.data.local.model.toDynamicConfig
import app.quabeza.sdk.internal.data.network.BrandImageUrlBuilder
import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.model.toCouponEntity
import app.quabeza.sdk.internal.data.network.model.toDemandEntity
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.utils.SLog
import app.quabeza.sdk.internal.data.network.model.DomainDataDto
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.quabeza.sdk.internal.data.network.model.CouponDto
import java.time.LocalDateTime
import app.quabeza.sdk.internal.data.network.model.CheckoutPageDto

/**
 * Owns the database and its DAOs, the stored config and the per-domain coupon/checkout cache.
 */
internal class QuabezaRepo(
  context: Context,
  private val sdkConfig: SdkConfig,
  val csdkApi: CsdkApi,
  private val sharedPrefs: SharedPreferences,
) : DatabaseDestructiveMigrationListener {

  private val database: QuabezaDatabase by lazy { QuabezaDatabase.create(context, this) }

  val demandDao: DemandDao by lazy { database.demandDao }

  val productInfoDao: ProductInfoDao by lazy { database.productInfoDao }

  private val configDao: ConfigDao by lazy { database.configDao }

  /**
   * Keyed by base domain (see extractDomain); filled by fetchCoupons, getCheckoutConfig and prefill.
   */
  val domainDataCache: MutableMap<String, DomainDataDto.DomainDataV1Dto> = ConcurrentHashMap()

  @Volatile
  private var initialized = false

  /**
   * Loads the stored config into SdkConfig and DomainIgnoreFilter, so a new process starts with the
   * last fetched config.
   */
  suspend fun syncData() {
    loadStoredConfig()
  }

  /**
   * Same as syncData, once per instance.
   */
  suspend fun ensureInitialized() {
    if (!initialized) loadStoredConfig()
  }

  private suspend fun loadStoredConfig() = withContext(Dispatchers.IO) {
    val config = configDao.getConfig()?.toDynamicConfig()
    if (config != null) {
      sdkConfig.setDynamicConfig(config)
      DomainIgnoreFilter.updateExcludedDomains(config.commerceExcludedDomains)
    }
    initialized = true
  }

  /**
   * Replaces the stored config.
   */
  suspend fun saveConfig(config: DynamicConfig) = withContext(Dispatchers.IO) {
    configDao.update(config.toConfigEntity())
  }

  /**
   * True (keep the periodic data sync as scheduled) once demands are stored.
   */
  suspend fun shouldKeepSchedule(): Boolean = withContext(Dispatchers.IO) {
    demandDao.countDemands() > 0
  }

  /**
   * Fetches the campaign's demands for the country set in SdkConfig, validates and stores them.
   * Request failures are thrown to the caller.
   */
  suspend fun fetchDemands() {
    val response = csdkApi.fetchAll()
    ApiResponseDataValidator.validate(
      response,
      listOf(Validation.DEMANDS, Validation.DEMAND_ROOT_DOMAIN, Validation.DEMAND_REDIRECT)
    )
    insertDemands(this, response.data.map { it.toDemandEntity() })
    SLog.d("stored ${response.data.size} demands")
  }

  /**
   * Coupons of the base domain of [domain] (a host or a whole URL), from the cache or the server.
   * Empty when none are known or the request fails.
   */
  suspend fun fetchCoupons(domain: String): List<Coupon> {
    return try {
      val brand = extractDomain(domain)
      val domainData = domainDataCache[brand]
        ?: (csdkApi.fetchDomainData(brand) as? DomainDataDto.DomainDataV1Dto)?.also {
          domainDataCache[brand] = it
        }
      domainData?.coupons.orEmpty().map {
        it.toCouponEntity(isHomepage = false)
          .toCoupon(BrandImageUrlBuilder.buildBrandImageUrl(brand))
      }
    } catch (e: Exception) {
      SLog.e("something went wrong while fetching coupons", e)
      emptyList()
    }
  }

  override fun onDestructiveMigration() {
  }
}

/**
 * Seeds domainDataCache with demo data for "demo.example": three coupons and one checkout page,
 * all on the same domain.
 */
internal fun QuabezaRepo.prefill() {
  // Add fake internal coupon available for a specific host

  val code1 = "DEMO10"
  val amount1 = 10
  // Start is 10 days before now and expiry 10 days after, so the coupon is valid for 10 days from
  // this call.
  val startDateTime1 = LocalDateTime.now().minusDays(10)
  val expiryDateTime1 = LocalDateTime.now().plusDays(10)
  val link1 = "https://www.demo.example"
  val domain1 = "demo.example"
  // Gives "Demo 10%". The amount only feeds the title and is not a CouponDto field.
  val title1 = "Demo $amount1%"
  val countries1 = listOf("US")

  val coupon1 = CouponDto(
    id = "id1",
    code = code1,
    endDate = expiryDateTime1,
    startDate = startDateTime1,
    clickUrl = link1,
    brandDomain = domain1,
    description = title1,
    validCountriesCodes = countries1
  )

  val code2 = "DEMO15"
  val amount2 = 15
  val startDateTime2 = LocalDateTime.now().minusDays(10)
  val expiryDateTime2 = LocalDateTime.now().plusDays(10)
  val link2 = "https://www.demo.example"
  val domain2 = "demo.example"
  val title2 = "Demo $amount2%"
  val countries2 = listOf("US")
  val coupon2 = CouponDto(
    id = "id2",
    code = code2,
    endDate = expiryDateTime2,
    startDate = startDateTime2,
    clickUrl = link2,
    brandDomain = domain2,
    description = title2,
    validCountriesCodes = countries2
  )

  val code3 = "DEMO20"
  val amount3 = 20
  val startDateTime3 = LocalDateTime.now().minusDays(10)
  val expiryDateTime3 = LocalDateTime.now().plusDays(10)
  val link3 = "https://www.demo.example"
  val domain3 = "demo.example"
  val title3 = "Demo $amount3%"
  val countries3 = listOf("US")
  val coupon3 = CouponDto(
    id = "id3",
    code = code3,
    endDate = expiryDateTime3,
    startDate = startDateTime3,
    clickUrl = link3,
    brandDomain = domain3,
    description = title3,
    validCountriesCodes = countries3
  )
  val coupons = listOf(coupon1, coupon2, coupon3)

  // domain3 is "demo.example" again, so this page belongs to the same entry as the coupons.
  val checkoutPages = listOf(
    CheckoutPageDto(
      checkoutHubSpotPositionX = 500,
      checkoutHubSpotPositionY = 500,
      domain = domain3,
      urlRegexToExclude = "/about-us/",
      hardReloadAfterCheckoutModal = true,
      hardReloadAfterCheckoutModalOnlyCoupon = true,
      personalDetailsNextButtonCssSelector = "#hsForm_a93e5670-f62f-4dbb-8468-dca251bf2b8f > div > div.actions > input",
      personalDetailsWhereHearAboutUsCheckboxXpath = "#hsForm_a93e5670-f62f-4dbb-8468-dca251bf2b8f > fieldset.form-columns-2 > div.hs_firstname.hs-firstname.hs-fieldtype-text.field.hs-form-field > ul > li > label",
      personalDetailsFirstNameInputCssSelector = "#firstname-a93e5670-f62f-4dbb-8468-dca251bf2b8f",
      hubspotSubmitButtonCssSelector = "#hsForm_a93e5670-f62f-4dbb-8468-dca251bf2b8f > div.hs_submit.hs-submit > div.actions > input",
      hubspotWhereHearAboutUsCheckboxXpath = "#hsForm_a93e5670-f62f-4dbb-8468-dca251bf2b8f > fieldset:nth-child(2) > div > ul > li > label",
      hubspotSubmitButtonCssSelectorText = "body > div.elementor.elementor-104.elementor-location-footer > div > div > div.elementor-element.elementor-element-3a030431.e-con-full.e-flex.e-con.e-child > div.elementor-element.elementor-element-7b5ec726.e-con-full.e-flex.e-con.e-child > div > div > p",
    )
  )
  // The key repeats the literal domain and must stay equal to the domain field. DomainIgnoreFilter
  // lists "demo.example" as internal, so isExcluded returns true for its URLs.
  domainDataCache.put(
    "demo.example",
    DomainDataDto.DomainDataV1Dto(
      domain = "demo.example",
      coupons = coupons,
      checkoutPages = checkoutPages
    )
  )
}
