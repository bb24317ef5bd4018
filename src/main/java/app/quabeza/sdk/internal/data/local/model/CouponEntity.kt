/*
 * Turns a stored coupon into the domain Coupon, either alone or joined with its interaction
 * record. The caller supplies the brand image URL, because the entity does not hold it.
 */
package app.quabeza.sdk.internal.data.local.model

import java.time.LocalDateTime
import app.quabeza.sdk.internal.domain.model.Coupon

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

/**
 * With no interaction data, lastUseTime is always null. The country set becomes a list in the
 * set's iteration order.
 */
internal fun CouponEntity.toCoupon(brandImageUrl: String): Coupon {
    return Coupon(
        id = this.id,
        code = this.code,
        endDate = this.endDate,
        startDate = this.startDate,
        clickUrl = this.clickUrl,
        brandDomain = this.brandDomain,
        brandImageUrl = brandImageUrl,
        isForHomepage = this.isHomepageCoupon,
        description = this.description,
        lastUseTime = null,
        validCountriesCodes = this.validCountriesCodes.toList()
    )
}

/**
 * lastUseTime comes from the joined interaction when one is present and is null otherwise. Every
 * other field is read from couponEntity, as in the overload above.
 */
internal fun CouponWithInteractionEntity.toCoupon(brandImageUrl: String): Coupon {
    return Coupon(
        id = couponEntity.id,
        code = couponEntity.code,
        endDate = couponEntity.endDate,
        startDate = couponEntity.startDate,
        clickUrl = couponEntity.clickUrl,
        brandDomain = couponEntity.brandDomain,
        brandImageUrl = brandImageUrl,
        isForHomepage = couponEntity.isHomepageCoupon,
        description = couponEntity.description,
        lastUseTime = this.interactionEntity?.lastUseTime,
        validCountriesCodes = couponEntity.validCountriesCodes.toList()
    )
}
