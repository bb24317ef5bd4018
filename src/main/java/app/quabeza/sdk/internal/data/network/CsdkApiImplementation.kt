/*
 * Wraps the SDK's HTTP calls: each public suspend method sends one request on one of three Ktor
 * clients that share a single cache storage, then checks the status and, in most methods, decodes
 * the body into a DTO. Client id, token, campaign key, country override and analytics path all
 * come from one SdkConfig, read lazily from Deps on first use. getDomainData, compareProduct and
 * searchForAlternates go through an in-memory request cache with a 12-hour TTL. A 2xx resets
 * non-fatal cooldowns for the endpoint, while 400, decoding and timeout failures are reported to
 * NonFatalHandler and then rethrown to the caller.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.crashreporter.ErrorsUploadDto
import app.quabeza.sdk.internal.crashreporter.NonFatalCooldown
import app.quabeza.sdk.internal.crashreporter.NonFatalError
import app.quabeza.sdk.internal.crashreporter.NonFatalHandler
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.data.network.model.ConfigContentDto
import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareMetaDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareResponseDto
import app.quabeza.sdk.internal.data.network.model.ProductMetaDto
import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto
import app.quabeza.sdk.internal.data.network.model.SearchAlternateProductsRequestDto
import app.quabeza.sdk.internal.utils.SLog

import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.isSuccess

import java.net.SocketTimeoutException

import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString

import app.quabeza.sdk.internal.data.network.model.DomainDataDto

/**
 * One instance owns the three clients and the request cache, so cached results are shared only
 * among calls on the same instance.
 */
internal class CsdkApiImplementation(
    private val storageProvider: CacheStorageProvider
) {
    /**
     * Fetched once at construction and handed to all three client builders, so they share one
     * storage.
     */
    private val cacheStorage = storageProvider.getCacheStorage()
    /**
     * Used only by sendAnalyticsEvents.
     */
    private val defaultClient = HttpClientProvider.createV2Client(cacheStorage)
    /**
     * Used by getConfig and getDomainData.
     */
    private val configClient = HttpClientProvider.createClient(cacheStorage)
    /**
     * Used by getOnDemandRedirects, compareProduct, searchForAlternates and uploadErrors.
     */
    private val dataClient = HttpClientProvider.createV1Client(cacheStorage)
    /**
     * Deps.sdkConfig is read on the first request rather than at construction, so Deps
     * must be set up before any call. The instance read first is kept for the life of this object.
     */
    private val configLazy = lazy { createSdkConfig() }
    /**
     * getDomainData, compareProduct and searchForAlternates pass their network call to getOrFetch
     * as a lambda, together with a key and a TTL; the other methods bypass this cache.
     */
    private val requestCache: RequestBodyCache = InMemoryRequestBodyCache()

    private fun createSdkConfig(): SdkConfig {
        return Deps.sdkConfig
    }

    /**
     * Every helper calls this rather than Deps, so all headers and parameters sent by one instance
     * come from the same config.
     */
    fun getSdkConfig(): SdkConfig = configLazy.value

    /**
     * Thrown whenever a response is 400; the matching BadRequest non-fatal is logged just before
     * the throw.
     */
    class BadRequestException(message: String) : Exception(message)
    /**
     * Thrown for any status that is neither 2xx nor 400. It carries no message; the status appears
     * only in the warning log written before the throw.
     */
    class UnhandledResponseException : Exception()

    companion object {}

    /**
     * Sends a GET with auth headers and decodes ConfigContentDto. Example: a 404 logs a warning,
     * throws UnhandledResponseException, matches neither catch branch and reaches the caller
     * unchanged.
     */
    suspend fun getConfig(): ConfigContentDto {
        val endpoint = "client/configuration"
        // Passed as customData with every non-fatal this call logs, so each report names the
        // endpoint.
        val endpointMap = mutableMapOf<String, String>("endpoint" to endpoint)
        try {
            val response: HttpResponse = configClient.request(endpoint) {
                headers { addAuthHeaders(this) }
                method = HttpMethod.Get
            }
            if (response.status.isSuccess()) {
                // E400 is reset as soon as the status is 2xx. E402 is reset only after decoding,
                // so a body that fails to decode leaves E402 as it was and goes to the
                // SerializationException branch instead.
                NonFatalCooldown.resetCooldown("E400", listOf(endpoint))
                val result = response.body<ConfigContentDto>()
                NonFatalCooldown.resetCooldown("E402", listOf(endpoint))
                return result
            } else if (response.status == HttpStatusCode.BadRequest) {
                NonFatalHandler.instance.log(NonFatalError.Data.BadRequest, customData = endpointMap)
                throw BadRequestException("Bad request when requesting $endpoint")
            } else {
                SLog.w("Request to $endpoint returned ${response.status}")
                throw UnhandledResponseException()
            }
        } catch (e: Throwable) {
            // The catch also receives the two exceptions thrown above; they match neither branch
            // and pass straight through, as do cancellation and any other throwable.
            when (e) {
                is SerializationException -> {
                    SLog.w("SerializationException when requesting $endpoint", e)
                    NonFatalHandler.instance.log(
                        NonFatalError.Data.SerializationFailure,
                        throwable = e,
                        customData = endpointMap
                    )
                }

                is SocketTimeoutException, is ConnectTimeoutException -> {
                    SLog.w("Request to $endpoint timed out", e)
                    NonFatalHandler.instance.log(
                        NonFatalError.Network.RequestTimeout,
                        customData = endpointMap
                    )
                }
            }
            // Rethrowing keeps the original type, so callers can tell a 400, another status, a
            // decoding failure and a timeout apart.
            throw e
        }
    }

    /**
     * Sends a GET without auth headers; the only thing added to the request is the optional
     * country override as a query parameter.
     */
    suspend fun getOnDemandRedirects(): MultiDataResponse<DemandDto, PageInfoDto> {
        // campaignKey is nullable, as its use in addCountryCodesForCoupon shows. A null key is
        // rendered as the text "null", giving the path demand/null.
        val endpoint = "demand/${getSdkConfig().campaignKey}"
        val endpointMap = mutableMapOf<String, String>("endpoint" to endpoint)
        try {
            val response: HttpResponse = dataClient.request(endpoint) {
                url {
                    addCountryCodes(this)
                }
                method = HttpMethod.Get
            }
            if (response.status.isSuccess()) {
                NonFatalCooldown.resetCooldown("E400", listOf(endpoint))
                val result = response.body<MultiDataResponse<DemandDto, PageInfoDto>>()
                NonFatalCooldown.resetCooldown("E402", listOf(endpoint))
                return result
            } else if (response.status == HttpStatusCode.BadRequest) {
                NonFatalHandler.instance.log(NonFatalError.Data.BadRequest, customData = endpointMap)
                throw BadRequestException("Bad request when requesting $endpoint")
            } else {
                SLog.w("Request to $endpoint returned ${response.status}")
                throw UnhandledResponseException()
            }
        } catch (e: Throwable) {
            when (e) {
                is SerializationException -> {
                    SLog.w("SerializationException when requesting $endpoint", e)
                    NonFatalHandler.instance.log(
                        NonFatalError.Data.SerializationFailure,
                        throwable = e,
                        customData = endpointMap
                    )
                }

                is SocketTimeoutException, is ConnectTimeoutException -> {
                    SLog.w("Request to $endpoint timed out", e)
                    NonFatalHandler.instance.log(
                        NonFatalError.Network.RequestTimeout,
                        customData = endpointMap
                    )
                }
            }
            throw e
        }
    }

    private fun addAuthHeaders(headers: HeadersBuilder) {
        // Writes the client id to the debug log on every getConfig request.
        SLog.d("Fetching config for clientId: ${getSdkConfig().clientId}")
        headers.append("client-id", getSdkConfig().clientId)
        // The same authToken goes out under both client-token and auth-token.
        headers.append("client-token", getSdkConfig().authToken)
        headers.append("auth-token", getSdkConfig().authToken)
    }

    private fun addCountryCodes(urlBuilder: URLBuilder) {
        // Without an override, no country_codes parameter is added at all.
        getSdkConfig().countryCodeOverride?.let { countryOverride ->
            urlBuilder.parameters.append("country_codes", countryOverride)
        }
    }

    /**
     * A null baseDomain becomes the text "null" in both the path and the cache key, so all calls
     * with a null domain share one entry. Results are kept per key for 43,200,000 ms, which is 12
     * × 3,600,000.
     */
    suspend fun getDomainData(baseDomain: String?): DomainDataDto {
        // The key holds only baseDomain. The campaign and country parameters come from the config,
        // which is fixed for this instance, so they are the same for every call that shares a key.
        return requestCache.getOrFetch(
            key = RequestBodyCache.CacheKey("coupon/config/$baseDomain", baseDomain),
            // 12 hours
            ttlMillis = 43_200_000L
        ) {
            val endpoint = "coupon/config/$baseDomain"
            val endpointMap = mutableMapOf<String, String>("endpoint" to endpoint)
            try {
                val response: HttpResponse = configClient.request(endpoint) {
                    url {
                        addCountryCodesForCoupon(this)
                    }
                    method = HttpMethod.Get
                }
                if (response.status.isSuccess()) {
                    NonFatalCooldown.resetCooldown("E400", listOf(endpoint))
                    // The decoded body becomes the lambda's result and so is what getOrFetch
                    // returns; E402 is reset only once decoding has succeeded.
                    response.body<DomainDataDto>().also {
                        NonFatalCooldown.resetCooldown(
                            "E402",
                            listOf(endpoint)
                        )
                    }
                } else if (response.status == HttpStatusCode.BadRequest) {
                    NonFatalHandler.instance.log(NonFatalError.Data.BadRequest, customData = endpointMap)
                    throw BadRequestException("Bad request when requesting $endpoint")
                } else {
                    SLog.w("Request to $endpoint returned ${response.status}")
                    throw UnhandledResponseException()
                }
            } catch (e: Throwable) {
                when (e) {
                    is SerializationException -> {
                        SLog.w("SerializationException when requesting $endpoint", e)
                        NonFatalHandler.instance.log(
                            NonFatalError.Data.SerializationFailure,
                            throwable = e,
                            customData = endpointMap
                        )
                    }

                    is SocketTimeoutException, is ConnectTimeoutException -> {
                        SLog.w("Request to $endpoint timed out", e)
                        NonFatalHandler.instance.log(
                            NonFatalError.Network.RequestTimeout,
                            customData = endpointMap
                        )
                    }
                }
                throw e
            }
        }
    }

    /**
     * Uses the names campaign_id and country_code (singular), unlike the country_codes name in
     * addCountryCodes. Each parameter is added only when its config value is non-null.
     */
    private fun addCountryCodesForCoupon(urlBuilder: URLBuilder) {
        getSdkConfig().campaignKey?.let { campaignId ->
            urlBuilder.parameters.append("campaign_id", campaignId)
        }
        getSdkConfig().countryCodeOverride?.let { countryCode ->
            urlBuilder.parameters.append("country_code", countryCode)
        }
    }

    /**
     * Unlike addAuthHeaders, this sends no auth-token header and writes no debug log.
     */
    private fun addClientHeaders(headers: HeadersBuilder) {
        headers.append("client-id", getSdkConfig().clientId)
        headers.append("client-token", getSdkConfig().authToken)
    }

    suspend fun compareProduct(requestDto: CompareProductRequestDto): SingleDataResponse<ProductCompareResponseDto, ProductCompareMetaDto> {
        // The request is encoded first so that its JSON text becomes the cache key. Two requests
        // that encode to the same JSON share one cached result, while a change in any encoded
        // field gives a new key.
        val requestJson = json.encodeToString(requestDto)
        return requestCache.getOrFetch(
            key = RequestBodyCache.CacheKey("products/compare", requestJson),
            // 12 hours
            ttlMillis = 43_200_000L
        ) {
            val endpoint = "products/compare"
            val endpointMap = mutableMapOf<String, String>("endpoint" to endpoint)
            try {
                val response: HttpResponse = dataClient.request(endpoint) {
                    // Only the client id and token headers are sent here; requestDto goes in the
                    // POST body.
                    headers { addClientHeaders(this) }
                    method = HttpMethod.Post
                    setBody(requestDto)
                }
                if (response.status.isSuccess()) {
                    NonFatalCooldown.resetCooldown(
                        "E400",
                        listOf(endpoint)
                    )
                    response.body<SingleDataResponse<ProductCompareResponseDto, ProductCompareMetaDto>>().also {
                        NonFatalCooldown.resetCooldown(
                            "E402",
                            listOf(endpoint)
                        )
                    }
                } else if (response.status == HttpStatusCode.BadRequest) {
                    NonFatalHandler.instance.log(NonFatalError.Data.BadRequest, customData = endpointMap)
                    throw BadRequestException("Bad request when requesting $endpoint")
                } else {
                    SLog.w("Request to $endpoint returned ${response.status}")
                    throw UnhandledResponseException()
                }
            } catch (e: Throwable) {
                when (e) {
                    is SerializationException -> {
                        SLog.w("SerializationException when requesting $endpoint", e)
                        NonFatalHandler.instance.log(
                            NonFatalError.Data.SerializationFailure,
                            throwable = e,
                            customData = endpointMap
                        )
                    }

                    is SocketTimeoutException, is ConnectTimeoutException -> {
                        SLog.w("Request to $endpoint timed out", e)
                        NonFatalHandler.instance.log(
                            NonFatalError.Network.RequestTimeout,
                            customData = endpointMap
                        )
                    }
                }
                throw e
            }
        }
    }

    /**
     * Follows the same caching and error flow as compareProduct, but posts to
     * products/alternatives and decodes a multi-item response.
     */
    suspend fun searchForAlternates(requestDto: SearchAlternateProductsRequestDto): MultiDataResponse<ProductSearchResponseDto, ProductMetaDto> {
        val requestJson = json.encodeToString(requestDto)
        return requestCache.getOrFetch(
            key = RequestBodyCache.CacheKey("products/alternatives", requestJson),
            // 12 hours
            ttlMillis = 43_200_000L
        ) {
            val endpoint = "products/alternatives"
            val endpointMap = mutableMapOf<String, String>("endpoint" to endpoint)
            try {
                val response: HttpResponse = dataClient.request(endpoint) {
                    url {
                        headers { addClientHeaders(this) }
                        method = HttpMethod.Post
                        setBody(requestDto)
                    }
                }
                if (response.status.isSuccess()) {
                    NonFatalCooldown.resetCooldown(
                        "E400",
                        listOf(endpoint)
                    )
                    response.body<MultiDataResponse<ProductSearchResponseDto, ProductMetaDto>>().also {
                        NonFatalCooldown.resetCooldown(
                            "E402",
                            listOf(endpoint)
                        )
                    }
                } else if (response.status == HttpStatusCode.BadRequest) {
                    NonFatalHandler.instance.log(NonFatalError.Data.BadRequest, customData = endpointMap)
                    throw BadRequestException("Bad request when requesting $endpoint")
                } else {
                    SLog.w("Request to $endpoint returned ${response.status}")
                    throw UnhandledResponseException()
                }
            } catch (e: Throwable) {
                when (e) {
                    is SerializationException -> {
                        SLog.w("SerializationException when requesting $endpoint", e)
                        NonFatalHandler.instance.log(
                            NonFatalError.Data.SerializationFailure,
                            throwable = e,
                            customData = endpointMap
                        )
                    }

                    is SocketTimeoutException, is ConnectTimeoutException -> {
                        SLog.w("Request to $endpoint timed out", e)
                        NonFatalHandler.instance.log(
                            NonFatalError.Network.RequestTimeout,
                            customData = endpointMap
                        )
                    }
                }
                throw e
            }
        }
    }

    /**
     * Declares BadRequestException for Java callers. The other exceptions rethrown below are not
     * declared.
     */
    @Throws(BadRequestException::class)
    suspend fun sendAnalyticsEvents(analyticsEvents: AnalyticsEventsDto?): HttpStatusCode {
        // A non-null analyticsUrlPath replaces the whole default path.
        val endpoint: String = getSdkConfig().analyticsUrlPath ?: "/api/v1/analytics/event"
        val endpointMap = mutableMapOf<String, String>("endpoint" to endpoint)
        try {
            val response: HttpResponse = defaultClient.request(endpoint) {
                method = HttpMethod.Post
                // analyticsEvents may be null and is handed to setBody as it is.
                setBody(analyticsEvents)
            }
            if (response.status.isSuccess()) {
                // Only E400 is reset. There is no body decoding here, so E402 is never touched.
                NonFatalCooldown.resetCooldown("E400", listOf(endpoint))
                return response.status
            } else if (response.status == HttpStatusCode.BadRequest) {
                NonFatalHandler.instance.log(NonFatalError.Data.BadRequest, customData = endpointMap)
                throw BadRequestException("Bad request when requesting $endpoint")
            } else {
                // Any status other than 2xx or 400 is returned rather than thrown. Example: a 503
                // comes back as ServiceUnavailable and nothing is logged.
                return response.status
            }
        } catch (e: Throwable) {
            // Only ConnectTimeoutException is logged here. A SocketTimeoutException passes through
            // with no log, as does the BadRequestException, which was already logged before it was
            // thrown.
            if (e is ConnectTimeoutException) {
                SLog.w("Request to $endpoint timed out", e)
                NonFatalHandler.instance.log(NonFatalError.Network.RequestTimeout, customData = endpointMap)
            }
            throw e
        }
    }

    /**
     * Posts to errors on dataClient and returns whatever status comes back. There is no catch and
     * no non-fatal logging, so any failure reaches the caller directly.
     */
    suspend fun uploadErrors(errorsUpload: ErrorsUploadDto?): HttpStatusCode {
        val response: HttpResponse = dataClient.request("errors") {
            method = HttpMethod.Post
            setBody(errorsUpload)
        }
        return response.status
    }
}
