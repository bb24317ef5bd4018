/*
 * Builds Ktor HttpClient instances on the Android engine in three variants that differ only in the
 * default request path: none, api/v1/ or api/v2/. Each create call makes a new client, and every
 * variant runs the same setup in the same order: 30-second engine timeouts, logging into SLog,
 * gzip and deflate decoding, an HTTP cache over the caller's CacheStorage, a default URL with
 * identity headers, and JSON content negotiation. Base URL, app version and installation id all
 * come from one SdkConfig, which is read from Deps on first use and then kept for the object's
 * lifetime.
 */
package app.quabeza.sdk.internal.data.network

import android.content.pm.ApplicationInfo
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.android.Android
import io.ktor.client.engine.android.AndroidEngineConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.cache.storage.CacheStorage
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.compression.ContentEncodingConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.serialization.kotlinx.json.json
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal object HttpClientProvider {
    /**
     * Deps.sdkConfig is read once, on the first getSdkConfig call, and that same instance then
     * serves every client and request; a later change to Deps.sdkConfig is not picked up here.
     */
    private val sdkConfigLazy: Lazy<SdkConfig> = lazy { createSdkConfig() }

    /**
     * Unlike getSdkConfig, this reads Deps.sdkConfig directly on every call and bypasses the
     * cached value.
     */
    fun createSdkConfig(): SdkConfig {
        return Deps.sdkConfig
    }

    fun getSdkConfig(): SdkConfig {
        return sdkConfigLazy.value
    }

    /**
     * Each call builds a separate client with its own engine; passing the same storage to several
     * clients makes them share cached responses.
     */
    fun createClient(storage: CacheStorage): HttpClient {
        return HttpClient(Android, { configureClient(storage, this) })
    }

    fun createV1Client(storage: CacheStorage): HttpClient {
        return HttpClient(Android, { configureV1Client(storage, this) })
    }

    fun createV2Client(storage: CacheStorage): HttpClient {
        return HttpClient(Android, { configureV2Client(storage, this) })
    }

    /**
     * This is the unversioned setup: a request keeps only the path it names, resolved against the
     * base URL root.
     */
    fun configureClient(storage: CacheStorage, config: HttpClientConfig<AndroidEngineConfig>) {
        configureEngine(config)
        installLogging(config)
        config.install(ContentEncoding) { configureEncoding(this) }
        config.install(HttpCache) { configureCache(storage, this) }
        // Every request from this client gets the base-URL host, the JSON content type and the
        // identity headers unless the request overrides them.
        config.defaultRequest { configureDefaultRequest(this) }
        installContentNegotiation(config)
    }

    private fun configureV1Client(storage: CacheStorage, config: HttpClientConfig<AndroidEngineConfig>) {
        configureEngine(config)
        installLogging(config)
        config.install(ContentEncoding) { configureV1Encoding(this) }
        config.install(HttpCache) { configureV1Cache(storage, this) }
        // Identical to configureClient except that default requests carry the api/v1/ path prefix
        // through configureV1DefaultRequest.
        config.defaultRequest { configureV1DefaultRequest(this) }
        installContentNegotiation(config)
    }

    private fun configureV2Client(storage: CacheStorage, config: HttpClientConfig<AndroidEngineConfig>) {
        configureEngine(config)
        installLogging(config)
        config.install(ContentEncoding) { configureV2Encoding(this) }
        config.install(HttpCache) { configureV2Cache(storage, this) }
        config.defaultRequest { configureV2DefaultRequest(this) }
        installContentNegotiation(config)
    }

    private fun configureEncoding(encoding: ContentEncodingConfig) {
        encoding.gzip()
        encoding.deflate()
    }

    private fun configureV1Encoding(encoding: ContentEncodingConfig) {
        encoding.gzip()
        encoding.deflate()
    }

    private fun configureV2Encoding(encoding: ContentEncodingConfig) {
        encoding.gzip()
        encoding.deflate()
    }

    private fun configureCache(storage: CacheStorage, cache: HttpCache.Config) {
        // publicStorage holds the responses the server marks as cacheable, and the plugin judges
        // freshness from response headers such as Cache-Control.
        cache.publicStorage(storage)
    }

    private fun configureV1Cache(storage: CacheStorage, cache: HttpCache.Config) {
        cache.publicStorage(storage)
    }

    private fun configureV2Cache(storage: CacheStorage, cache: HttpCache.Config) {
        cache.publicStorage(storage)
    }

    private fun configureDefaultRequest(request: DefaultRequest.DefaultRequestBuilder) {
        // The headers are set from inside the url lambda but on the outer request builder, so they
        // apply to the request exactly as if they were set outside it.
        request.url { configureUrl(request, this) }
        request.contentType(ContentType.Application.Json)
    }

    private fun configureV1DefaultRequest(request: DefaultRequest.DefaultRequestBuilder) {
        request.url { configureV1Url(request, this) }
        request.contentType(ContentType.Application.Json)
    }

    private fun configureV2DefaultRequest(request: DefaultRequest.DefaultRequestBuilder) {
        request.url { configureV2Url(request, this) }
        request.contentType(ContentType.Application.Json)
    }

    private fun configureUrl(request: DefaultRequest.DefaultRequestBuilder, url: URLBuilder) {
        applyBaseUrl(url)
        request.header("sdk-version", "android/2.0.3")
        // For example, an appVersion of 3.4.1 yields the header value android/3.4.1, while
        // device-id carries the installation id unchanged.
        request.header("app-version", "android/${getSdkConfig().appVersion}")
        request.header("device-id", getSdkConfig().installationId)
    }

    private fun configureV1Url(request: DefaultRequest.DefaultRequestBuilder, url: URLBuilder) {
        applyBaseUrl(url)
        // path replaces the builder's segments with api/v1/. The trailing slash lets a relative
        // request path such as events resolve to api/v1/events, while a request path starting with
        // / replaces the prefix.
        url.path("api/v1/")
        request.header("sdk-version", "android/2.0.3")
        request.header("app-version", "android/${getSdkConfig().appVersion}")
        request.header("device-id", getSdkConfig().installationId)
    }

    private fun configureV2Url(request: DefaultRequest.DefaultRequestBuilder, url: URLBuilder) {
        applyBaseUrl(url)
        url.path("api/v2/")
        request.header("sdk-version", "android/2.0.3")
        request.header("app-version", "android/${getSdkConfig().appVersion}")
        request.header("device-id", getSdkConfig().installationId)
    }

    /**
     * Scheme, host and port come from SdkConfig.baseUrl (the quabeza.base_url setting, by default
     * https://api.service.example).
     */
    private fun applyBaseUrl(url: URLBuilder) {
        // Only scheme, host and port are copied, so any path in baseUrl is not carried over and
        // the version prefixes sit directly under the host root.
        val baseUrl = Url(getSdkConfig().baseUrl)
        url.protocol = baseUrl.protocol
        url.host = baseUrl.host
        // specifiedPort is 0 when baseUrl names no port, and URLBuilder treats 0 as the scheme's
        // default port, for example 443 for https.
        url.port = baseUrl.specifiedPort
    }

    /**
     * True when the host app is built debuggable.
     */
    fun isDebugEnabled(): Boolean =
        (Deps.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    private fun configureEngineTimeouts(engine: AndroidEngineConfig) {
        // 30 seconds converts to 30000, because the engine fields take whole milliseconds as Int.
        // The socket timeout limits waits for data on an already open connection.
        engine.connectTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
        engine.socketTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
    }

    private fun installLogging(config: HttpClientConfig<*>) {
        config.install(Logging) {
            configureLogging(this)
        }
    }

    private fun configureLogging(logging: LoggingConfig) {
        logging.logger = object : Logger {
            override fun log(message: String) {
                SLog.d(message)
            }
        }
        // Debug builds log full requests and responses, bodies included. Other builds log only the
        // request and response lines plus headers.
        logging.level = if (isDebugEnabled()) LogLevel.ALL else LogLevel.HEADERS
    }

    /**
     * Engine setup here consists only of the timeouts.
     */
    private fun configureEngine(config: HttpClientConfig<AndroidEngineConfig>) {
        config.engine { configureEngineTimeouts(this) }
    }

    private fun installContentNegotiation(config: HttpClientConfig<*>) {
        config.install(ContentNegotiation) { configureJson(this) }
    }

    private fun configureJson(negotiation: ContentNegotiationConfig) {
        // All three clients decode with the json instance of CsdkApi.kt.
        negotiation.json(json = json)
    }
}
