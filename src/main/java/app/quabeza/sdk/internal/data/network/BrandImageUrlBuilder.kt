package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.Deps
import io.ktor.http.Url

/**
 * brandName is appended verbatim as the last path segment of the CDN address.
 */
internal object BrandImageUrlBuilder {
  fun buildBrandImageUrl(brandName: String): String {
    // The base-URL setting (SdkConfig.baseUrl) moves the image host along with the API host; at
    // its default the CDN is used.
    val baseUrl = Deps.sdkConfig.baseUrl
    if (Url(baseUrl).host != "api.service.example") return "${baseUrl.trimEnd('/')}/$brandName"
    return "https://i.cdn.example/$brandName"
  }
}
