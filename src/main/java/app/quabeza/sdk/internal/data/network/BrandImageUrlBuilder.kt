package app.quabeza.sdk.internal.data.network

/**
 * brandName is appended verbatim as the last path segment of the CDN address.
 */
internal object BrandImageUrlBuilder {
  fun buildBrandImageUrl(brandName: String): String {
    return "https://i.cdn.example/$brandName"
  }
}
