/*
 * Pairs a coupon with its interaction record, which may be absent.
 */
package app.quabeza.sdk.internal.data.local.model

data class CouponWithInteractionEntity(
    val couponEntity: CouponEntity,
    val interactionEntity: CouponInteractionEntity?
)
