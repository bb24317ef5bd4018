/*
 * Wraps the network API so that each data call first asks the SDK config whether the API is
 * available, and answers with a no-op result when it is not. It also defines the allowed-domain
 * list and the shared Json instance used for serialising. Deps.sdkConfig is read on first use
 * rather than at construction, and isApiAvailable() is asked again on every call, so a change in
 * the config takes effect on the next call.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.crashreporter.ErrorsUploadDto
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.data.network.model.SearchAlternateProductsRequestDto
import app.quabeza.sdk.internal.data.network.model.TimestampSerializer
import java.time.LocalDateTime
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import app.quabeza.sdk.internal.data.network.model.DomainDataDto

// When the config flag is set, calls are answered by the no-op API instead of the network
internal class CsdkApi(
  private val csdkApi: CsdkApiImplementation,
  private val noOpCsdkApi: NoOpCsdkApi = NoOpCsdkApi()
) {

  private val config: SdkConfig by lazy { Deps.sdkConfig }

  /**
   * This call skips the availability check and goes to the network whatever isApiAvailable()
   * returns.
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
   * The annotation declares the exception for Java callers, since Kotlin has no checked
   * exceptions. It is relevant to the network branch.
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

  suspend fun fetchDomainData(baseDomain: String) =
    if (!config.isApiAvailable()) {
      noOpCsdkApi.unknownDomainData()
    } else {
      csdkApi.getDomainData(baseDomain)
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

internal val enabled: Boolean = true

internal val allowedDomains = listOf(
  "vendor.example",
  "i.cdn.example",
  "r.cdn.example",
  "cdn.example",
  "click.linksynergy.com",
  "linksynergy.com",
  "provenpixel.com",
  "shoptastic.io",
  "fatcoupon.com",
  "shoplooks.com",
  "rewardany.com",
  "bttn.io",
  "bizrate.com",
  "kelkoogroup.net",
  "pickalink.com",
  "maxrebates.com",
  "s.maxrebates.com",
  "dmakingsilverripple.com",
  "smlink.shop",
  "admin.rewardoo.com",
  "trx.dgtrk2.com",
  "uk-go.kelkoogroup.net",
)

@OptIn(ExperimentalSerializationApi::class)
internal val json = Json {
  // Lets responses carry fields that no DTO declares without failing decoding.
  ignoreUnknownKeys = true
  prettyPrint = true
  // Accepts relaxed JSON, such as unquoted keys and string values.
  isLenient = true
  // With explicitNulls off, null properties are left out when encoding, and absent nullable fields
  // decode as null.
  explicitNulls = false
  // Properties still at their default values are written out anyway, so every field appears in the
  // request body.
  encodeDefaults = true
  serializersModule = SerializersModule {
    // Applies wherever a LocalDateTime property is marked @Contextual.
    contextual(LocalDateTime::class, TimestampSerializer())
    // Unrecognised domain data types fall back to Unknown
    polymorphic(DomainDataDto::class) {
      defaultDeserializer { DomainDataDto.Unknown.serializer() }
    }
  }
}
