package app.quabeza.sdk.internal.domain.model

import app.quabeza.sdk.internal.data.network.model.CheckoutPageDto
import app.quabeza.sdk.internal.data.network.model.CouponDto
import app.quabeza.sdk.internal.data.network.model.DomainDataDto
import app.quabeza.sdk.internal.domain.extractDomain

/**
 * The checkout page chosen for one URL, with the coupons of its domain.
 */
internal data class DomainData(
    val domain: String,
    val coupons: List<CouponDto>,
    val checkoutPage: CheckoutPageDto,
)

/**
 * The checkout page of the URL's domain whose exclusion pattern does not match the URL, or null.
 */
internal fun DomainDataDto.DomainDataV1Dto.toCheckoutPageConfig(url: String): DomainData? {
    val host = extractDomain(url)
    val page = checkoutPages.firstOrNull { page ->
        host.endsWith(page.domain, ignoreCase = true) &&
            (page.urlRegexToExclude.isEmpty() || !Regex(page.urlRegexToExclude).containsMatchIn(url))
    } ?: return null
    return DomainData(domain = domain, coupons = coupons, checkoutPage = page)
}
