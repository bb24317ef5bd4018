package app.quabeza.sdk.internal.data.local.model

import java.time.LocalDateTime

/**
 * validCountriesCodes is a Set, so duplicate codes collapse; the mappers convert it to a List.
 */
data class CouponEntity(
    val id: String,
    val isHomepageCoupon: Boolean,
    val code: String,
    val endDate: LocalDateTime,
    val startDate: LocalDateTime,
    val clickUrl: String,
    val brandDomain: String,
    val description: String,
    val validCountriesCodes: Set<String>
)
