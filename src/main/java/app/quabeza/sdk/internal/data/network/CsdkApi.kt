package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.crashreporter.ErrorsUploadDto
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.data.network.model.SearchAlternateProductsRequestDto

// When the config flag is set, calls are answered by the no-op API instead of the network
internal class CsdkApi(
  private val csdkApi: CsdkApiImplementation,
  private val noOpCsdkApi: NoOpCsdkApi = NoOpCsdkApi()
) {

  /**
   * Lazy so the config is read on first call, after Deps is set up.
   */
  private val config: SdkConfig by lazy { Deps.getSdkConfig() }

  /**
   * Always goes to the network, whatever the config flag says.
   */
  suspend fun fetchCsdkConfig() = csdkApi.getConfig()

  /**
   * When isApiAvailable() returns false, each call below returns the no-op answer and makes no
   * request.
   */
  suspend fun fetchAll() =
    if (!config.isApiAvailable()) {
      noOpCsdkApi.emptyBatchResponse()
    } else {
      csdkApi.getOnDemandRedirects()
    }

  /**
   * Declared for Java callers, which otherwise cannot catch this checked-style exception.
   */
  @Throws(
    CsdkApiImplementation.BadRequestException::class,
  )
  suspend fun sendAnalyticsEvents(
    analyticsEvents: AnalyticsEventsDto,
  ) =
    if (!config.isApiAvailable()) {
      noOpCsdkApi.pingStatus()
    } else {
      csdkApi.sendAnalyticsEvents(analyticsEvents)
    }

  suspend fun fetchBaseDomain(baseDomain: String) =
    if (!config.isApiAvailable()) {
      noOpCsdkApi.unknownDomainData()
    } else {
      csdkApi.getBrand(baseDomain)
    }

  suspend fun compareProducts(
    compareRequestDto: CompareProductRequestDto,
  ) =
    if (!config.isApiAvailable()) {
      noOpCsdkApi.emptyProductCompareResponse()
    } else {
      csdkApi.compareProduct(compareRequestDto)
    }

  suspend fun searchAlternateProducts(
    request: SearchAlternateProductsRequestDto,
  ) =
    if (!config.isApiAvailable()) {
      noOpCsdkApi.emptyPageResponse()
    } else {
      csdkApi.searchForAlternates(request)
    }

  suspend fun uploadErrors(errorsUpload: ErrorsUploadDto) =
    if (!config.isApiAvailable()) {
      noOpCsdkApi.syncStatus()
    } else {
      csdkApi.uploadErrors(errorsUpload)
    }


}
