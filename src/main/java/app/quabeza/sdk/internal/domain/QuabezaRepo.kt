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
import app.quabeza.sdk.unnamed.DomainDataDto
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
        ?: (csdkApi.fetchBaseDomain(brand) as? DomainDataDto.DomainDataV1Dto)?.also {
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
