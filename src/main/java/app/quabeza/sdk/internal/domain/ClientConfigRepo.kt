package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.crashreporter.ApiResponseDataValidator
import app.quabeza.sdk.internal.crashreporter.Validation
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.local.toDynamicConfig
import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.utils.SLog

import io.ktor.client.network.sockets.ConnectTimeoutException

import java.net.SocketTimeoutException

import kotlinx.serialization.SerializationException

/**
 * Repository responsible for fetching and applying SDK configuration.
 *
 * Key responsibilities:
 * - Fetch remote configuration and classify request errors
 * - Apply and persist local SDK configuration
 * - Coordinate domain-level side effects (storage, ignore filters)
 *
 * All dependencies are lazily obtained from [Deps].
 */
internal object ClientConfigRepo {

  /**
   * Deps is only reached on first access, so the object can load before Deps is set up.
   */
  private val csdkApi: CsdkApi by lazy { Deps.csdkApi }

  private val quabezaRepo: QuabezaRepo by lazy { Deps.quabezaRepo }

  private val sdkConfig: SdkConfig by lazy { Deps.sdkConfig }

  /**
   * Fetches remote configuration from CSDK backend and applies it locally.
   *
   * Timeouts and serialization errors of the request are logged and rethrown.
   *
   * Side effects:
   * - Updates internal [SdkConfig] state
   * - Persists the config via [QuabezaRepo]
   * - Updates excluded domains filtering rules
   *
   * @throws Exception if the request or the validation fails
   */
  suspend fun fetchConfig() {
    SLog.i("fetching config")
    val configContent = try {
      csdkApi.fetchCsdkConfig()
    } catch (e: Exception) {
      // There is no else branch, so other exceptions are rethrown without a log line. Only
      // timeouts (C102) and malformed content (C104) get a code.
      when (e) {
        is SocketTimeoutException,
        is ConnectTimeoutException ->
          SLog.i("SDK init: Config request timed out (C102)")
        is SerializationException ->
          SLog.w("SDK init: Received malformed config (C104)")
      }
      // Rethrown so the caller sees the failure. No local state has changed at this point, so the
      // previous config stays in effect.
      throw e
    }
    // Runs before anything is applied. If it throws, memory, storage and filters all keep the old
    // config.
    ApiResponseDataValidator.validate(configContent, listOf(Validation.CONFIG))
    SLog.i("config fetched")
    SLog.i("saving config")
    val newConfig = configContent.toDynamicConfig()
    // Order is memory, then storage, then filters. If saveConfig throws, the in-memory config is
    // already new but the excluded domains are not.
    sdkConfig.setDynamicConfig(newConfig)
    quabezaRepo.saveConfig(newConfig)
    DomainIgnoreFilter.updateExcludedDomains(newConfig.commerceExcludedDomains)
    SLog.i("config saved")
  }
}
