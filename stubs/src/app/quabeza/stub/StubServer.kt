// Stand-in for the Quabeza SDK's backend (the real one can't be had): a small HTTP server on 127.0.0.1
// that answers the SDK's calls from the JSON files in stubs/data.
package app.quabeza.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Serves client/configuration, api/v1/demand/{campaign}, coupon/config/{brand}, api/v1/products/compare,
 * api/v1/products/alternatives, the analytics endpoint each campaign names, api/v1/errors and brand images
 * (GET /{domain}). Every answer is computed from the request and the data files; POSTed analytics and errors
 * are kept and listed back by GET /_stub/received[?path=...].
 */
class StubServer(dataDir: File = File("stubs/data")) {

    data class Recorded(
        val method: String,
        val path: String,
        val query: String?,
        val headers: Map<String, String>, // lower-case names
        val body: String,
    )

    private class Received(val path: String, val at: String, val body: JsonElement)

    private class Reply(
        val status: Int,
        val json: JsonElement? = null,
        val bytes: ByteArray? = null,
        val type: String = "application/json; charset=utf-8",
    )

    private val clients = load(dataDir, "clients.json").jsonArray.map { it.jsonObject }
    private val campaigns = load(dataDir, "campaigns.json").jsonObject
    private val demands = load(dataDir, "demands.json").jsonObject
    private val brands = load(dataDir, "coupons.json").jsonObject
    private val products = load(dataDir, "products.json").jsonArray.map { it.jsonObject }

    /** Paths on the api host where analytics are accepted, resolved from every campaign's analytics_endpoint. */
    private val analyticsPaths = campaigns.values.mapNotNull { it.jsonObject.str("analytics_endpoint") }
        .map { resolveAnalyticsPath(it) }.toSet()

    private val recorded = CopyOnWriteArrayList<Recorded>()
    private val received = CopyOnWriteArrayList<Received>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var log: PrintStream? = null

    /** Every request except those to /_stub/, oldest first. */
    val requests: List<Recorded> get() = recorded.toList()
    val port: Int get() = server?.address?.port ?: error("StubServer is not started")
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Binds 127.0.0.1 on [port] (0 = a free port). */
    fun start(port: Int = 0): StubServer {
        val pool = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { handle(it) }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val method = ex.requestMethod.uppercase()
            val path = ex.requestURI.path
            val query = ex.requestURI.rawQuery
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val headers = ex.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.joinToString(",") }
            if (!path.startsWith("/_stub/")) recorded += Recorded(method, path, query, headers, body)
            log?.println("$method ${ex.requestURI}")
            val reply = try {
                route(method, path, params(query), headers, body)
            } catch (e: Exception) {
                fail(500, "stub failed: $e")
            }
            val bytes = reply.bytes ?: reply.json?.toString()?.toByteArray() ?: ByteArray(0)
            ex.responseHeaders.set("Content-Type", reply.type)
            ex.responseHeaders.set("Cache-Control", "no-store")
            ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun route(method: String, path: String, params: Map<String, String>, headers: Map<String, String>, body: String): Reply {
        val segments = path.trim('/').split('/')
        fun only(expected: String, answer: () -> Reply) =
            if (method == expected) answer() else fail(405, "$path takes $expected")
        return when {
            path == "/client/configuration" -> only("GET") { configuration(headers) }
            path.startsWith("/api/v1/demand/") && segments.size == 4 -> only("GET") { demandsOf(segments[3], params) }
            path.startsWith("/coupon/config/") && segments.size == 3 -> only("GET") { domainData(segments[2], params) }
            path == "/api/v1/products/compare" -> only("POST") { compare(headers, body) }
            path == "/api/v1/products/alternatives" -> only("POST") { alternatives(headers, body) }
            path == "/api/v1/errors" -> only("POST") { store(path, body, "errors") }
            path in analyticsPaths -> only("POST") { store(path, body, "events") }
            path == "/_stub/received" -> only("GET") { receivedList(params["path"]) }
            segments.size == 1 && DOMAIN.matches(segments[0]) -> only("GET") { brandImage(segments[0]) }
            else -> fail(404, "no such endpoint: $path")
        }
    }

    // GET client/configuration: the client's campaign and its settings, as ConfigContentDto.
    private fun configuration(headers: Map<String, String>): Reply {
        authorize(headers, listOf("client-token", "auth-token"))?.let { return it }
        val client = clients.first { it.str("client_id") == headers["client-id"] }
        val campaignId = client.str("campaign") ?: return fail(500, "client has no campaign")
        val c = campaigns[campaignId]?.jsonObject ?: return fail(500, "unknown campaign $campaignId")
        val config = buildJsonObject {
            put("campaign_id", campaignId)
            put("data_refresh_period", c.long("data_refresh_period_ms") ?: 86_400_000L)
            c.long("data_refresh_jitter_ms")?.let { put("data_refresh_jitter", it) }
            c.long("config_refresh_jitter_ms")?.let { put("config_refresh_jitter", it) }
            put("analytics_endpoint", c.str("analytics_endpoint"))
            putJsonObject("overrides") {
                c.obj("overrides")?.forEach { (key, target) ->
                    val targetId = (target as? JsonPrimitive)?.contentOrNull
                    if (targetId != null && targetId in campaigns) putJsonObject(key) { put("campaign_id", targetId) }
                }
            }
            putJsonObject("api") { put("disable_all", c.bool("api_disabled") ?: false) }
            putJsonObject("analytics") { putStrings("disable_categories", c.strings("disabled_analytics_categories")) }
            c.str("privacy_policy_url")?.let { put("privacy_policy_url", it) }
            putStrings("commerce_excluded_domains", c.strings("commerce_excluded_domains"))
            putJsonObject("errors") {
                c.long("non_fatal_cooldown_ms")?.let { put("non_fatal_cooldown", it) }
                put("disable_fatals_reporting", c.bool("fatals_reporting") == false)
                putStrings("disable_non_fatals_types", c.strings("disabled_non_fatal_types"))
            }
            putJsonObject("feature_flags") { put("alternatives_search_enabled", c.bool("alternatives_search") ?: true) }
        }
        return Reply(200, buildJsonObject { put("configuration", config) })
    }

    // GET api/v1/demand/{campaign}[?country_codes=US,GB]: one DemandDto per (demand, country) that the filter lets through.
    private fun demandsOf(campaign: String, params: Map<String, String>): Reply {
        val list = demands[campaign]?.jsonArray ?: return fail(404, "unknown campaign $campaign")
        val wanted = params["country_codes"]?.split(',')?.map { it.trim().uppercase() }?.filter { it.isNotEmpty() }?.toSet()
        val data = buildJsonArray {
            for (demand in list.map { it.jsonObject }) {
                val countries = demand.strings("country_codes")
                val codes = if (countries.isEmpty()) listOf(null) else countries.filter { wanted == null || it in wanted }
                for (code in codes) addJsonObject {
                    put("redirect_url", demand.str("redirect_url"))
                    put("root_domain", demand.str("root_domain"))
                    put("country_code", code)
                }
            }
        }
        return Reply(200, buildJsonObject {
            put("data", data)
            putJsonObject("meta") {
                put("next_page", null as String?)
                put("previous_page", null as String?)
            }
        })
    }

    // GET coupon/config/{brand}[?campaign_id=..&country_code=..]: DomainDataDto V1 with the coupons valid now.
    private fun domainData(brand: String, params: Map<String, String>): Reply {
        val domain = brand.lowercase()
        val entry = brands[domain]?.jsonObject
        val campaign = params["campaign_id"]
        val country = params["country_code"]?.uppercase()
        val now = LocalDateTime.now()
        val coupons = entry?.get("coupons")?.jsonArray.orEmpty().map { it.jsonObject }.filter { coupon ->
            val start = LocalDateTime.parse(coupon.str("start_date"))
            val end = LocalDateTime.parse(coupon.str("end_date"))
            val campaigns = coupon.strings("campaigns")
            val countries = coupon.strings("valid_countries")
            !now.isBefore(start) && now.isBefore(end) &&
                (campaigns.isEmpty() || campaign in campaigns) &&
                (country == null || countries.isEmpty() || country in countries)
        }
        return Reply(200, buildJsonObject {
            put("type", "v1") // DomainDataDto's class discriminator and DomainDataV1Dto's serial name
            put("domain", domain)
            putJsonArray("coupons") {
                for (coupon in coupons) addJsonObject {
                    put("id", coupon.str("id"))
                    put("code", coupon.str("code"))
                    put("start_date", LocalDateTime.parse(coupon.str("start_date")).format(DATE))
                    put("end_date", LocalDateTime.parse(coupon.str("end_date")).format(DATE))
                    put("click_url", coupon.str("click_url"))
                    put("brand_domain", domain)
                    put("description", coupon.str("description"))
                    putStrings("valid_countries", coupon.strings("valid_countries"))
                }
            }
            put("checkout_pages", entry?.get("checkout_pages") ?: JsonArray(emptyList()))
        })
    }

    // POST api/v1/products/compare: the product by url or barcode, all its offers and their price analysis.
    private fun compare(headers: Map<String, String>, body: String): Reply {
        authorize(headers, listOf("client-token"))?.let { return it }
        val request = parseObject(body) ?: return fail(400, "body is not a JSON object")
        val url = request.str("url")?.takeIf { it.isNotBlank() }
        val barcode = request.str("barcode")?.takeIf { it.isNotBlank() }
        if (url == null && barcode == null) return fail(400, "url or barcode is required")
        val product = url?.let { findByUrl(it) } ?: barcode?.let { code -> products.firstOrNull { it.str("barcode") == code } }
        val offers = product?.offers().orEmpty()
        val prices = offers.map { it.price() }
        val lowest = prices.minOrNull()
        val requesterDomain = url?.let { rootDomain(it) }
        val data = buildJsonObject {
            putJsonArray("offers") {
                for (offer in offers) add(offerJson(product!!, offer, offer.price() == lowest, rootDomain(offer.str("url")!!) == requesterDomain))
            }
            if (offers.isNotEmpty()) putJsonObject("price_analysis") {
                put("currency", offers.first().str("currency"))
                put("highest_price", prices.max())
                put("lowest_price", lowest)
            }
            if (product != null) putJsonObject("reference_product") {
                put("barcode", product.str("barcode"))
                put("image_url", product.str("image_url"))
                put("name", product.str("name"))
            }
        }
        val meta = buildJsonObject {
            putStrings("currencies", offers.mapNotNull { it.str("currency") }.distinct())
            put("currency_conversion_used", false)
            putJsonObject("search") {
                put("input_type", if (url != null) "url" else "barcode")
                put("original_value", url ?: barcode)
                put("resolved_barcode", product?.str("barcode"))
            }
            put("total_offers", offers.size)
        }
        return Reply(200, buildJsonObject { put("data", data); put("meta", meta) })
    }

    private fun offerJson(product: JsonObject, offer: JsonObject, isLowest: Boolean, isReference: Boolean): JsonObject {
        val domain = rootDomain(offer.str("url")!!)
        val currency = offer.str("currency")
        return buildJsonObject {
            put("id", "${product.str("id")}@${offer.str("merchant_id")}")
            put("title", product.str("name"))
            put("url", offer.str("url"))
            put("redirect_url", offer.str("url"))
            put("root_domain", domain)
            put("barcode", product.str("barcode"))
            put("brand_name", product.str("brand"))
            put("category", product.str("category"))
            put("image_url", product.str("image_url"))
            put("availability", "in_stock")
            put("condition", "new")
            put("sku", offer.str("sku"))
            putJsonObject("current_price") { put("amount", offer.str("price")); put("currency", currency) }
            putJsonObject("converted_price") { put("amount", offer.str("price")); put("currency", currency) }
            offer.str("original_price")?.let { original ->
                putJsonObject("original_price") { put("amount", original); put("currency", currency) }
            }
            put("on_sale", offer.str("original_price") != null)
            put("is_lowest_price", isLowest)
            put("is_reference_product", isReference)
            putJsonObject("merchant") {
                put("id", offer.str("merchant_id"))
                put("name", offer.str("merchant"))
                put("logo_url", "$baseUrl/$domain")
            }
        }
    }

    // POST api/v1/products/alternatives: other products sharing the request's category, brand or name words.
    private fun alternatives(headers: Map<String, String>, body: String): Reply {
        authorize(headers, listOf("client-token"))?.let { return it }
        val request = parseObject(body) ?: return fail(400, "body is not a JSON object")
        fun field(name: String) = request.str(name)?.takeIf { it.isNotBlank() }
        val name = field("name")
        val brand = field("brand")
        val category = field("category")
        val url = field("url")
        val barcode = field("barcode")
        if (name == null && brand == null && category == null) return fail(400, "name, brand or category is required")
        val same = url?.let { findByUrl(it) }
            ?: barcode?.let { code -> products.firstOrNull { it.str("barcode") == code } }
            ?: products.firstOrNull { it.str("name").equals(name, ignoreCase = true) }
        val words = words(name) - words(brand)
        val matches = products.filter { it !== same }.map { product ->
            var score = words.intersect(words(product.str("name"))).size
            if (category != null && product.str("category").equals(category, ignoreCase = true)) score += 2
            if (brand != null && product.str("brand").equals(brand, ignoreCase = true)) score += 1
            product to score
        }.filter { it.second > 0 }.sortedWith(compareByDescending<Pair<JsonObject, Int>> { it.second }.thenBy { it.first.cheapest().price() })
        return Reply(200, buildJsonObject {
            putJsonArray("data") {
                for ((product, _) in matches.take(PER_PAGE)) {
                    val offer = product.cheapest()
                    addJsonObject {
                        put("id", product.str("id"))
                        put("product_name", product.str("name"))
                        putJsonObject("price") { put("amount", offer.str("price")); put("currency", offer.str("currency")) }
                        put("domain_url", "https://${rootDomain(offer.str("url")!!)}")
                        put("product_image_url", product.str("image_url"))
                        put("brand_name", product.str("brand"))
                        put("product_url", offer.str("url"))
                    }
                }
            }
            putJsonObject("meta") { put("per_page", PER_PAGE); put("total", matches.size) }
        })
    }

    // POST analytics / api/v1/errors: keeps the batch ({"events": [...]} or {"errors": [...]}) for /_stub/received.
    private fun store(path: String, body: String, listKey: String): Reply {
        val batch = parseObject(body)?.takeIf { it[listKey] is JsonArray }
            ?: return fail(400, "expected a JSON object with a \"$listKey\" array")
        received += Received(path, Instant.now().toString(), batch)
        return Reply(200, buildJsonObject { put("accepted", batch[listKey]!!.jsonArray.size) })
    }

    private fun receivedList(path: String?): Reply = Reply(200, buildJsonObject {
        putJsonArray("received") {
            for (item in received.filter { path == null || it.path == path }) addJsonObject {
                put("path", item.path)
                put("received_at", item.at)
                put("body", item.body)
            }
        }
    })

    // GET /{domain}: a plain square placeholder PNG, its colour taken from the domain name.
    private fun brandImage(domain: String): Reply {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val rgb = 0x404040 or (domain.lowercase().hashCode() and 0x7F7F7F)
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return Reply(200, bytes = png, type = "image/png")
    }

    /** Null when the headers name a known client with the right tokens; else 401 (missing) or 403 (wrong). */
    private fun authorize(headers: Map<String, String>, tokenHeaders: List<String>): Reply? {
        val missing = (listOf("client-id") + tokenHeaders).filter { headers[it].isNullOrEmpty() }
        if (missing.isNotEmpty()) return fail(401, "missing header(s): ${missing.joinToString()}")
        val client = clients.firstOrNull { it.str("client_id") == headers["client-id"] }
            ?: return fail(403, "unknown client-id")
        val wrong = tokenHeaders.filter { headers[it] != client.str(it.replace('-', '_')) }
        return if (wrong.isEmpty()) null else fail(403, "wrong ${wrong.joinToString()}")
    }

    private fun findByUrl(url: String): JsonObject? =
        products.firstOrNull { product -> product.offers().any { sameUrl(it.str("url")!!, url) } }

    private fun JsonObject.offers() = get("offers")?.jsonArray.orEmpty().map { it.jsonObject }
    private fun JsonObject.cheapest() = offers().minBy { it.price() }
    private fun JsonObject.price() = BigDecimal(str("price"))

    private fun fail(status: Int, message: String) = Reply(status, buildJsonObject { put("error", message) })

    companion object {
        /** Six fraction digits, as the SDK's TimestampSerializer requires. */
        private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")
        private const val PER_PAGE = 20
        private val DOMAIN = Regex("[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+")

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer()
            server.log = System.out
            server.start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stub backend listening on ${server.baseUrl}")
        }

        private fun load(dir: File, name: String): JsonElement = Json.parseToJsonElement(File(dir, name).readText())

        private fun parseObject(body: String): JsonObject? =
            runCatching { Json.parseToJsonElement(body) as? JsonObject }.getOrNull()

        private fun params(query: String?): Map<String, String> =
            query.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
                val (key, value) = (pair.split('=', limit = 2) + "").take(2).map { URLDecoder.decode(it, Charsets.UTF_8) }
                key to value
            }

        /** A relative endpoint sits under the SDK's v2 client base (api/v2/); a path or absolute URL keeps its path. */
        private fun resolveAnalyticsPath(endpoint: String): String = when {
            endpoint.contains("://") -> URI(endpoint).path
            endpoint.startsWith("/") -> endpoint
            else -> "/api/v2/$endpoint"
        }

        /** The host without "www." and port: "https://www.shop.example/p/1" gives "shop.example". */
        private fun rootDomain(url: String): String =
            (runCatching { URI(url).host }.getOrNull() ?: url.substringAfter("://").substringBefore('/'))
                .lowercase().removePrefix("www.")

        private fun sameUrl(a: String, b: String): Boolean {
            fun key(url: String) = rootDomain(url) + (runCatching { URI(url).path }.getOrNull() ?: "").trimEnd('/').lowercase()
            return key(a) == key(b)
        }

        private fun words(text: String?): Set<String> =
            text.orEmpty().lowercase().split(Regex("[^a-z0-9]+")).filter { it.length >= 3 }.toSet()

        private fun JsonObject.str(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull
        private fun JsonObject.long(key: String): Long? = (get(key) as? JsonPrimitive)?.longOrNull
        private fun JsonObject.bool(key: String): Boolean? = (get(key) as? JsonPrimitive)?.booleanOrNull
        private fun JsonObject.obj(key: String): JsonObject? = get(key) as? JsonObject
        private fun JsonObject.strings(key: String): List<String> =
            (get(key) as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()

        private fun JsonObjectBuilder.putStrings(key: String, values: List<String>) =
            put(key, JsonArray(values.map { JsonPrimitive(it) }))
    }
}
