/*
 * Describes a coupon decoded from JSON and converts it into the local CouponEntity; both dates are
 * parsed by TimestampSerializer, and the caller's flag records whether the coupon is a homepage
 * coupon.
 */
package app.quabeza.sdk.internal.data.network.model

import java.time.LocalDateTime
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.quabeza.sdk.internal.data.local.model.CouponEntity

/**
 * If the payload has no id, each decode generates a new random UUID, so the same coupon decoded
 * twice gets different ids; a missing valid_countries becomes an empty list.
 */
@Serializable
internal data class CouponDto(
    val id: String = UUID.randomUUID().toString(),
    val code: String,
    @SerialName("end_date")
    @Serializable(with = TimestampSerializer::class)
    val endDate: LocalDateTime,
    @SerialName("start_date")
    @Serializable(with = TimestampSerializer::class)
    val startDate: LocalDateTime,
    @SerialName("click_url")
    val clickUrl: String,
    @SerialName("brand_domain")
    val brandDomain: String,
    val description: String,
    @SerialName("valid_countries")
    val validCountriesCodes: List<String> = emptyList()
)

/**
 * Lowercases brandDomain ("Shop.COM" becomes "shop.com") and turns the country list into a set, so
 * repeated codes collapse into one.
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
