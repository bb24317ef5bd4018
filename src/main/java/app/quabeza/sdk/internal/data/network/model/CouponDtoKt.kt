package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.data.local.model.CouponEntity

/**
 * brandDomain is lowercased so "Shop.com" and "shop.com" are stored alike. Duplicate country codes
 * collapse in the set.
 */
internal fun CouponDto.toCouponEntity(isHomepage: Boolean): CouponEntity =
    CouponEntity(
        id = id,
        isHomepageCoupon = isHomepage,
        code = code,
        endDate = endDate,
        startDate = startDate,
        clickUrl = clickUrl,
        brandDomain = brandDomain.lowercase(),
        description = description,
        validCountriesCodes = validCountriesCodes.toSet()
    )
